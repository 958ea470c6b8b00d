/*
 * Shows the stored notification list and marks unread entries as read. onCreate dismisses the
 * status-bar notification whose id came in the intent, creates the local database helper and
 * builds the HTTP client. Every onResume then starts an asynchronous load. Its worker step reads
 * notices from the database, reports unread server ids to the server, and updates the local read
 * status and the group's unread count. Its finishing step binds the collected list to the
 * ListView, so the list and the id buffer are fields shared between those steps.
 */
package com.briroro.waiqintong.activity;

import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.NotifyMessageAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.NotifyVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyMessageActivity extends BaseActivity {

	private Button back;

	private int noticeID = 0;

	private String messageGroupID = null;

	private ListView listView;

	private LinearLayout paramLayout;

	private DBService db;

	private List<NotifyVO> data = null;// 通知信息MODEL

	/**
	 * Comma-joined server ids of the unread notices found by the latest load. updateStatus sends
	 * them to the server.
	 */
	private StringBuffer ids = new StringBuffer("");

	private HttpPostService httpPostService = null;

	private String submitResult;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		Bundle bundle = this.getIntent().getExtras();
		noticeID = bundle.getInt("notice_id");
		messageGroupID = bundle.getString("messageGroupID");

		// Bundle.getInt yields 0 when the extra is missing, so a notification is cancelled only
		// for a positive id.
		if (noticeID > 0) {
			NotificationManager nm = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			nm.cancel(noticeID);
		}

		db = new DBService(this);

		this.setView(R.layout.notify_message_list_view);
		this.setTitleBar(getString(R.string.title_back), getString(R.string.notifymsg_title), "");

		initView();

		setListeners();

		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(NotifyMessageActivity.this, paramLayout, listView, getString(R.string.loading_notify));
		}

		@Override
		public void onStart() {
			db.open();
			Cursor c = null;
			try {
				ids.setLength(0);
				c = db.findNotifyMessageList(30);
				System.out.println("从数据库中查询通知 " + c);
				data = new ArrayList<NotifyVO>();

				// Columns are read by position: 0 local id, 1 status, 2 content, 3 create time, 4
				// title, 5 creator, 6 server id.
				while (c.moveToNext()) {
					NotifyVO notify = new NotifyVO();
					notify.setId(c.getLong(0));
					notify.setStatus(c.getString(1));
					notify.setContent(c.getString(2));
					notify.setCreatetime(c.getString(3));
					notify.setTitle(c.getString(4));
					notify.setCreateUser(c.getString(5));
					notify.setServerId(c.getLong(6));
					data.add(notify);
					// Status "B" marks a row as unread. Its server id is collected so the server
					// can be told it was read; the ids are joined by commas, e.g. "5,7".
					if (notify.getStatus().equals("B")) {
						System.out.println("从数据库中查询未读通知 " + notify.getStatus() + " " + notify.getServerId());
						if (ids.length() > 0) {
							ids.append(",");
						}
						ids.append(notify.getServerId());
					}
				}

				System.out.println("通知IDS " + ids.toString());

				// The server is called only when at least one unread notice was found.
				// updateStatus also writes through db, so it has to run here, before the finally
				// block closes the database.
				if (!ids.toString().equals("")) {
					updateStatus(ids.toString(), "Y");// 更新服务器上通知信息表阅读状态
				}

				// Sets this message group's local unread count to 0 for type NOTIFY. If
				// messageGroupID cannot be parsed as a long, the exception lands in the catch
				// below.
				db.updateMessageGroupNoread(0, Long.valueOf(messageGroupID), "NOTIFY");// 更新客户端消息组未读消息数

			} catch (Exception e) {
				// Any failure, whether in the database or the network call, is only printed. The
				// cursor and the database are still closed in finally.
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}
		}

		@Override
		public void onFinish() {

			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			// data is the list that onStart built, in cursor order.
			NotifyMessageAdapter adapter = new NotifyMessageAdapter(NotifyMessageActivity.this, R.layout.notify_message_list_item, data);

			listView.setAdapter(adapter);

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// A reload starts on every resume, so returning to the screen refreshes the list. Each load
		// collects the unread ids afresh.
		new AsyncDataLoader(asyncCallback).execute();
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.titleBack:
				finish();
				break;

			}
		}
	};

	/**
	 * Posts the read status for comma-joined server ids. For example, serverIds "5,7" with
	 * readstatus "Y" become notifyIds '5,7' and readstatus 'Y' in the param string. Those same ids
	 * are set to status A locally only when Validate accepts the reply. A failed call leaves them
	 * at B, so the next load reports them again.
	 */
	private void updateStatus(String serverIds, String readstatus) {
		String param = "{'imei':'" + Global.getImei() + "','key':'" + Global.KEY + "','notifyIds':'" + serverIds + "','readstatus':'" + readstatus + "'}";

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("param", param);

		submitResult = httpPostService.Post("service/notifyterminal/upatenotifyterminal", parameter);

		System.out.println("-------------------------返回的结果是:" + submitResult);
		boolean submitFlg = Validate.getInstance().checkResult(submitResult, NotifyMessageActivity.this);
		if (submitFlg) {
			db.updateNotifyStatus("A", serverIds);// 更新本地通知信息表阅读状态
			System.out.println("更新通知信息表阅读状态");
		}
	}

	private void initView() {
		back = baseLayout.leftButton;
		paramLayout = (LinearLayout) findViewById(R.id.notify_message_list_view_param_layout);
		listView = (ListView) findViewById(R.id.notify_message_list_view);
	}

}
