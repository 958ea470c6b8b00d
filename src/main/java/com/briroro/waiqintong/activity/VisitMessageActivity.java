/*
 * Lists visit messages from the local database and marks the visit message group passed in the
 * intent as read. Opening the screen cancels the notification that launched it, if the intent
 * names one. Each resume reruns a loader that reads the messages into data, resets the group's
 * unread count and binds the rows to the list.
 */
package com.briroro.waiqintong.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briroro.waiqintong.adapter.VisitMessageAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.vo.VisitMessageVO;

import java.util.ArrayList;
import java.util.List;

public class VisitMessageActivity extends BaseActivity {

	private DBService db;

	private Button back;

	private LinearLayout paramLayout;

	private ListView listView;

	private Long messageGroupID;

	/**
	 * Stays zero when the intent has no "notice_id", since Bundle.getInt defaults to 0; in that
	 * case no notification is cancelled.
	 */
	private int noticeID = 0;

	private List<VisitMessageVO> data = null;

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(VisitMessageActivity.this,
					paramLayout, listView,
					getString(R.string.loading_rizhi));
		}

		@Override
		public void onStart() {
			db.open();
			Cursor c = null;
			try {
				c = db.findVisitMessageList(50);

				data = new ArrayList<VisitMessageVO>();
				// Assumed column order: local id, server id, content, create time, terminal id,
				// customer id.
				while (c.moveToNext()) {
					VisitMessageVO visit = new VisitMessageVO();
					visit.setId(c.getLong(0));
					visit.setServerID(c.getLong(1));
					visit.setContent(c.getString(2));
					visit.setCreatetime(c.getString(3));
					visit.setTerminalID(c.getLong(4));
					visit.setCustomID(c.getLong(5));
					data.add(visit);
				}
				// Runs only if every row was read without an exception, so a failed load leaves
				// the unread count untouched.
				db.updateMessageGroupNoread(0, messageGroupID,
						"VISIT");// 将未读数设置为0
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// c stays null if the query itself throws, hence the check before closing.
				if (c != null)
					c.close();
				db.close();
			}
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			VisitMessageAdapter adapter = new VisitMessageAdapter(
					VisitMessageActivity.this, R.layout.visit_message_list_view,
					data);
			listView.setAdapter(adapter);
		}

	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Bundle bundle = getIntent().getExtras();
		noticeID = bundle.getInt("notice_id");
		// The id arrives as a string extra; Long.valueOf throws NumberFormatException when it is
		// missing or not a decimal number, which fails onCreate.
		messageGroupID = Long.valueOf(bundle.getString("messageGroupID"));

		if (noticeID > 0) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(noticeID);
		}
		db = new DBService(this);
		setView(R.layout.visit_message_list_view);
		setTitleBar(getString(R.string.title_back),
				getString(R.string.baifangjiluxiaoxi), "");
		initView();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns on every resume, so the list and the unread reset are refreshed whenever the
		// screen returns to the foreground.
		new AsyncDataLoader(asyncCallback).execute(new Void[0]);
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
	}

	private void initView() {
		back = baseLayout.leftButton;
		paramLayout = (LinearLayout) findViewById(R.id.worklog_message_list_view_param_layout);
		listView = (ListView) findViewById(R.id.worklog_message_list_view);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				VisitMessageActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
