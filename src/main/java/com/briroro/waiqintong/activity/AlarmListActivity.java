/*
 * Lists stored alarm records for one message group and clears the notification that opened the
 * screen. onCreate reads notice_id and messageGroupID from the intent extras, cancels the
 * notification when its ID is positive, and builds the views and the database service. onResume
 * runs after onCreate and again on every return to the screen. It starts an AsyncDataLoader whose
 * callback shows a loading window, resets the group's unread count and reads the alarms into data.
 * It then removes the loading window and binds an AlarmAdapter over data.
 */
package com.briroro.waiqintong.activity;

import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briroro.waiqintong.adapter.AlarmAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.vo.AlarmVO;

import java.util.ArrayList;
import java.util.List;

public class AlarmListActivity extends BaseActivity {
	private ListView listView;
	private Button back, create;
	private List<AlarmVO> data;
	private DBService dbService;
	private LinearLayout paramLayout;

	/**
	 * Parsed from the "messageGroupID" string extra, so a non-numeric value makes Long.valueOf
	 * throw in onCreate.
	 */
	private Long messageGroupID=0l;//消息组ID

	/**
	 * Zero or a negative value means no notification is cancelled.
	 */
	private int noticeID=0;//通知ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=	this.getIntent().getExtras();
		noticeID = bundle.getInt("notice_id");
		if (noticeID>0){
			NotificationManager nm = (NotificationManager) getSystemService(AlarmListActivity.NOTIFICATION_SERVICE);
			nm.cancel(noticeID);
		}
		messageGroupID= Long.valueOf(bundle.getString("messageGroupID"));

		setView(R.layout.work_log_list_view);
		this.setTitleBar(this.getString(R.string.title_back), this
				.getString(R.string.alarm_title), "");
        initView();
        setListeners();
		dbService=new DBService(this);
		
    }
	@Override
	protected void onResume() {
			super.onResume();
		// Loading here rather than in onCreate refreshes the list and the unread count each time
		// the screen comes back to the front.
		new AsyncDataLoader(asyncCallback).execute();
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		paramLayout=(LinearLayout)findViewById(R.id.worklog_list_view_param_layout);
		listView = (ListView) findViewById(R.id.worklog_list_view);
	}
	/**
	 * 设置侦听器
	 */
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
	}
	/**
	 * 点击侦听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};
	/**
	 * 加载
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		
		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(AlarmListActivity.this,
					paramLayout, listView, getString(R.string.alarm_saving));
			
		}
		
		@Override
		public void onStart() {
			// The database is opened for each load and closed in finally, so a failure in the
			// update or the query still releases the cursor and the connection.
			dbService.open();
			Cursor cursor = null;
			try {
				//更新信件箱未读数量为0
				dbService.updateMessageGroupNoread(0, messageGroupID,"PALING");
				// 查找报警记录
				cursor = dbService.findAlarmList(20);

				// A fresh list on each load keeps repeated onResume calls from appending the same
				// rows twice. Columns map by index: 1 type, 2 address, 3 lng, 4 lat, 5 area, 6
				// create time, 7 terminal ID, 8 terminal name.
				data = new ArrayList<AlarmVO>();
				while (cursor.moveToNext()) {
					AlarmVO vo = new AlarmVO();
					vo.setAddress(cursor.getString(2));
					vo.setArea(cursor.getString(5));
					vo.setCreatetime(cursor.getString(6));
					vo.setLat(cursor.getDouble(4));
					vo.setLng(cursor.getDouble(3));
					vo.setTerminalId(cursor.getLong(7));
					vo.setTerminalName(cursor.getString(8));					
					vo.setType(cursor.getString(1));
					data.add(vo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				dbService.close();
			}
		}
		
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);

			AlarmAdapter adapter = new AlarmAdapter(AlarmListActivity.this,
					R.layout.work_log_list_view, data);
			listView.setAdapter(adapter);
		}
	};
}
