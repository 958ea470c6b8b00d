/*
 * Shows the list of stored name cards. When started from a notification, onCreate cancels that
 * notification and updates the message group named in the extras. It then builds the data source
 * and adapter, wires the title buttons and list clicks, and starts background polling for new
 * cards. Whenever the data source posts UPDATEVIEW to myHandler, the list is reloaded from the
 * database. initData must run before findView, because findView gives ncAdapter to the list.
 */
package com.briroro.waiqintong.mokexun;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.NamecardVO;
import com.briroro.widget.MyListView;

import java.util.List;

/**
 * 名片夹首页.<br>
 * 
 */
public class NameCardsActivity extends BaseActivity {
	private static final String tag = BaseActivity.class.getSimpleName();
	private NameCardsData ncData;
	private NameCardsAdapter ncAdapter;
	private MyListView myListView;
	
	private DBService db;
	private Long messageGroupID = 0l;
	private int noticeID = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.name_cards_main);
		setTitleBar(R.string.imageviewer_back, R.string.str_name_card,
				R.string.str_add);
		
		Bundle bundle = getIntent().getExtras();

		// Whenever extras are present, they must include a numeric messageGroupID string.
		// Long.valueOf throws NumberFormatException on null or non-numeric text.
		if (bundle != null) {
			noticeID = bundle.getInt("notice_id");
			// A missing notice_id reads as 0, so only a positive id cancels a notification.
			if(noticeID > 0){
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
				nm.cancel(noticeID);
			}
			messageGroupID = Long.valueOf(bundle.getString("messageGroupID"));
			db = new DBService(this);
			// The database is closed in finally even when open or the update throws.
			try {
				db.open();
				db.updateMessageGroupNoread(0, messageGroupID, "MAKEXUN");
			} catch (Exception e) {
				e.getStackTrace();
			}finally{
				db.close();
			}
		}
		
		initData();
		findView();
		
		// Starts a background thread that asks the server for new cards every minute, for a
		// limited number of rounds.
		ncData.start();
	}

	/**
	 * 初始化页面数据.<br>
	 * 
	 */
	private void initData() {
		ncData = new NameCardsData(this, myHandler);
		ncAdapter = new NameCardsAdapter(this, ncData.getNameCards());
	}

	/**
	 * 初始化View.<br>
	 * 
	 */
	private void findView() {
		baseLayout.rightButton.setOnClickListener(btn_listener);
		baseLayout.leftButton.setOnClickListener(btn_listener);
		myListView = (MyListView) findViewById(R.id.name_card_listview);
		myListView.setAdapter(ncAdapter);
		// 监听list的点击事件
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//ListView中有一个头,所以用position-1
				NamecardVO vo = ncData.getNameCards().get(position - 1);
				int namecardID = vo.getId();
				Windows.getInstance().goNameCardDetailActivity(
						NameCardsActivity.this, namecardID);

			}
		});
	}

	private View.OnClickListener btn_listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				// 返回
				NameCardsActivity.this.finish();
				break;
			case R.id.titleSave:
				// 添加
				startScanCardName();
				break;
			}
		}

	};

	/**
	 * 调用名片扫描应用.<br>
	 * 
	 */
	public void startScanCardName() {
		// Passes the terminal id to the scanning app, then starts another polling thread to pick
		// up the newly scanned card. If an earlier poll already stored a card, the shared flag is
		// false and this new thread exits at once.
		String uid = Settings.getTerminalServerID().toString();
		StartCard startCard = new StartCard(this, uid);
		startCard.StartAppUri("cn.meldetro.activity");
		ncData.start();
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may update the
	 * list view.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NameCardsData.UPDATEVIEW:
				updateListview();
				break;
			}
		}
	};

	/**
	 * 更新页面名片夹列表.<br>
	 * 
	 */
	private void updateListview() {
		// getNameCards queries the database, and setList copies the result into the adapter's own
		// list before the redraw.
		List<NamecardVO> ncVoList = ncData.getNameCards();
		ncAdapter.setList(ncVoList);
		ncAdapter.notifyDataSetChanged();
	}

}
