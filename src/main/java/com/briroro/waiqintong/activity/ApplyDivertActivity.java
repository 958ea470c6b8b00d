/*
 * Lets the user hand an apply record, identified by the "applyID" intent extra, over to another
 * handler. Typing in the name field searches local contacts and posts a message to handler, which
 * fills a popup list beneath the field. Tapping a row stores the contact's server id in
 * handlerIDText and its name in the field. The send button asks for confirmation, and saveListener
 * then starts saveCallback. Its onPrepare shows a loading overlay, onStart posts the transfer to
 * the server, and onFinish checks the reply, deleting the local apply row and closing the screen
 * on success.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 申请转移
 * 
 */
public class ApplyDivertActivity extends BaseActivity {
	private LinearLayout updateLayout, upateslayout;
	private HttpPostService httpPostService = null;
	private ImageView deleteHandlerName;
	private DBService dbService;
	private PopupWindow selectHandlerPopupWindow;
	private View selectHandlerView;
	private EditText handlerNameText;
	private List<MobileTerminalVO> contactList = null;
	private TextView handlerIDText;
	private ListView selectHandlerListView;
	private String submitResult;
	/**
	 * Server id of the apply record being transferred; it is sent as server_id and used to delete
	 * the local row after a successful send.
	 */
	private Long serverID=null;
	/**
	 * Message code that tells handler to rebuild the handler list and show the popup.
	 */
	private static final int REFRESH_LISTVIEW = 0x000;
	private Button back, send;
    
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
        setView(R.layout.apply_divert);
		Settings.setSettings(this);
		// The launching intent must carry extras; when the "applyID" key is absent, getLong reads
		// it as 0.
		this.serverID=getIntent().getExtras().getLong("applyID");
		dbService = new DBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		initView();
		setListeners();
	}

	/**
	 * 初始化监听
	 */
	private void setListeners() {
		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
		deleteHandlerName.setOnClickListener(clickListener);
		// 处理人姓名的监听
		handlerNameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit: the database is opened and closed around each lookup, and
				// contactList is replaced with a fresh list that handler reads later.
				dbService.open();
				try {
					contactList = new ArrayList<MobileTerminalVO>();
					final String param = handlerNameText.getText().toString();

					// Empty text, for example after the clear icon is tapped, skips both the query
					// and the refresh, so no list is shown for it.
					if (param.length() > 0) {
						dbService.findContactByParam(contactList, param);
						// The refresh is queued to handler rather than run inline, so the adapter
						// is built after this callback returns, from whatever contactList holds
						// then.
						Message message = new Message();
						message.what = REFRESH_LISTVIEW;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbService.close();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 提交申请
	 */
	private void saveApply() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.applydivert_warm))
				.setPositiveButton(R.string.ok, saveListener)
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * 返回上一个页面
	 */
	private void backActivity() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.giveup_action))
				.setPositiveButton(R.string.ok, backListener)
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * 初始化页面元素
	 */
	private void initView() {
        setView(R.layout.apply_divert);
		back = baseLayout.leftButton;
		send = baseLayout.rightButton;
		updateLayout=(LinearLayout) findViewById(R.id.upate_playout);
		upateslayout = (LinearLayout) findViewById(R.id.upate_slayout);
		handlerNameText = (EditText) findViewById(R.id.handler_name);
		handlerIDText = (TextView) findViewById(R.id.handler_id);
		deleteHandlerName = (ImageView) findViewById(R.id.deleteHandlerName);

		setTitleBar(getString(R.string.title_back), getString(R.string.applydetail_title), getString(R.string.title_send));
		
		selectHandlerView = getLayoutInflater().inflate(
				R.layout.terminal_select_list_view, null, false);
		selectHandlerListView = (ListView) selectHandlerView
				.findViewById(R.id.terminal_select_list);
		// The popup is 250 pixels wide, as tall as its rows, and focusable; handler shows it
		// beneath the name field.
		selectHandlerPopupWindow = new PopupWindow(selectHandlerView, 250,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectHandlerPopupWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.rounded_corners_pop));

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The title bar's back and send buttons arrive here as titleBack and titleSave; the
			// clear icon resets both the visible name and the hidden id.
			switch (v.getId()) {
			case R.id.deleteHandlerName:
				handlerNameText.setText("");
				handlerIDText.setText("");
				break;
			case R.id.titleBack:
				backActivity();
				break;
			case R.id.titleSave:
				saveApply();
				break;
			}
		}
	};
	/**
	 * 提交处理
	 */
	DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both the visible name and the id in handlerIDText must be set; a name typed without
			// picking a row leaves the id empty and is refused.
			String handlerinfo = handlerNameText.getText().toString();
			if (!TextUtils.isEmpty(handlerinfo) && !TextUtils.isEmpty(handlerIDText.getText())) {
				new AsyncDataLoader(saveCallback).execute();
			} else {
				BriroroToast.show(ApplyDivertActivity.this,
						getString(R.string.applydivert_must));
			}
		}
	};
	
	private AsyncDataLoader.Callback saveCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {

			// Covers updateLayout and upateslayout with a sending overlay, which onFinish removes
			// before reading the reply.
			Briroro.getInstance().addLoadingWin(ApplyDivertActivity.this,
					updateLayout,upateslayout, getString(R.string.sendding_change));

		}

		@Override
		public void onStart() {
			// Runs inside AsyncDataLoader before onFinish; the response string is kept in
			// submitResult for onFinish to check.
			String handlerID = handlerIDText.getText().toString();
			// Parameters go as one single-quoted string; for example, serverID 42 and handler id 7
			// give server_id '42' and handler_id '7', alongside key and imei.
			String param = "{'key':'" + Global.KEY + "','imei':'"+Global.getImei()+"','server_id':'"+String.valueOf(serverID)
					+ "','handler_id':'" + handlerID + "'}";
			System.out.println("----参数内容是:"+param);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);

			submitResult = httpPostService.Post(
					"service/apply/applybasetransfer", parameter);

		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(updateLayout,upateslayout);
			
			System.out.println("----------服务器上返回的数据是:"+submitResult);
			dbService.open();
			try {
				// Only a result accepted by checkResult removes the local apply row and closes the
				// screen; otherwise the user stays here and may send again.
				boolean submitFlg = Validate.getInstance().checkResult(
						submitResult, ApplyDivertActivity.this);
				if (submitFlg) {
					dbService.deleteApply(serverID);
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbService.close();
			}
		}
	};
	/**
	 * 返回确认
	 */
	DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * 处理人选择列表的适配器
	 */
	public class TerminalAdapter extends ArrayAdapter<MobileTerminalVO> {

		private LayoutInflater mInflater;
		private List<MobileTerminalVO> data = null;
		private AsyncImageLoader asyncImageLoader = AsyncImageLoader
				.getInstance();

		/**
		 * objects is kept as data, so getCount, getItem and getView all read the list the adapter
		 * was given.
		 */
		public TerminalAdapter(Context context, int textViewResourceId,
				List<MobileTerminalVO> objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			data = objects;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public MobileTerminalVO getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates and fills a new row; convertView is not used.
			View view = mInflater.inflate(R.layout.terminal_select_list_item,
					null);

			ViewHolder holder = new ViewHolder();
			holder.topImg = (ImageView) view.findViewById(R.id.terminal_topimg);
			holder.label = (TextView) view.findViewById(R.id.terminal_name);
	
			view.setTag(holder);
			final MobileTerminalVO terminal = data.get(position);
			holder.label.setText(terminal.getTerminal_name());
			
			
			
			
			try {
				String topImg = terminal.getTopimg();
				// A non-empty image name loads a portrait keyed by the terminal's server id;
				// otherwise the default header image is shown. Any exception is printed, and the
				// row is still returned.
				if (topImg != null && !"".equals(topImg)) {
					asyncImageLoader.loadPortrait(terminal.getServerID(),
							new URL("http://file.example/wqt_fserver/topimg/" + topImg),
							holder.topImg);
				} else {
					holder.topImg.setImageResource(R.drawable.header);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Choosing a row fills the hidden id that saveListener requires; setting the
					// name also fires the name watcher, which queries contacts again for that
					// name.
					handlerIDText.setText(String.valueOf(terminal.getServerID()));
					handlerNameText.setText(terminal.getTerminal_name());
					selectHandlerPopupWindow.dismiss();
				}
			});
			return view;
		}

		class ViewHolder {
			public TextView label;
			public ImageView topImg;
		}
	}


	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				System.out.println("----------------开始刷新数据");
				// A new adapter is built from the current contactList on each refresh message.
				TerminalAdapter adapter = new TerminalAdapter(
						ApplyDivertActivity.this, R.layout.apply_divert,
						contactList);
				selectHandlerListView.setAdapter(adapter);
				selectHandlerPopupWindow.showAsDropDown(handlerNameText);
				break;
			}
		}
	};
}
