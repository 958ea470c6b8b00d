package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.services.CommandExecute;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/** Work logs: writing, listing and reading one, the review of a colleague's log, and writing while offline. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogListActivityTest {
	private ReplacementServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
	}

	private static ListView loaded(Activity screen, int listId, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000));
		return list;
	}

	@Test
	public void planIsSentListedAndShown() throws Exception {
		Activity apps = Host.start(new Intent(Host.login(Host.IMEI, "13800000001", "111111"), AppActivity.class));
		apps.findViewById(R.id.work_log_Layout).performClick();
		Host.nextActivity(5000).findViewById(R.id.titleSave).performClick();
		Activity write = Host.nextActivity(5000);
		((RadioGroup) write.findViewById(R.id.worklog_type_radio)).check(R.id.worklog_type_radio_jihua);
		((EditText) write.findViewById(R.id.worklog_content_edit)).setText("明天上午拜访东方超市");
		write.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(write::isFinishing, 10000));

		JSONObject log = server.store.first("worklogs", "terminalId", 1);
		assertEquals("P", log.getString("type"));
		String frame = Host.lastFrame(server, 2, "WORKLOG_REQ");
		assertEquals("1", new JSONObject(frame.substring(0, frame.length() - 3)).getString("fm"));

		apps.findViewById(R.id.work_log_Layout).performClick();
		ListView list = loaded(Host.nextActivity(5000), R.id.worklog_list_view, 1);
		list.getAdapter().getView(0, null, list).performClick();
		Activity view = Host.nextActivity(5000);
		assertEquals("明天上午拜访东方超市", ((TextView) view.findViewById(R.id.detail_work_log_content)).getText().toString());
		assertEquals(app.getString(R.string.weipingjia), ((TextView) view.findViewById(R.id.work_log_handler_name)).getText().toString());
	}

	@Test
	public void managerReviewsColleaguesLog() throws Exception {
		Host.login("860000000000002", "13800000002", "222222");
		Host.postAs("860000000000003", "service/worklog/submitbaseworklog",
				"'type':'Z','content':'" + Base64Util.encode("今天拜访了三家客户".getBytes()) + "'");
		int notices = Briroro.MESSAGE_NOTICE_CODE;
		CommandExecute.workReq(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				Host.lastFrame(server, 2, "WORKLOG_REQ"));
		assertTrue(Host.waitFor(() -> Briroro.MESSAGE_NOTICE_CODE > notices, 10000));
		ListView list = loaded(Host.tapNotification(), R.id.worklog_message_list_view, 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("王强的工作总结待您批阅", ((TextView) row.findViewById(R.id.worklog_msg_type_name)).getText().toString());
		row.performClick();
		Activity handle = Host.nextActivity(5000);
		((EditText) handle.findViewById(R.id.worklog_handle_content_edit)).setText("客户情况写得很清楚");
		handle.findViewById(R.id.titleSave).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(handle::isFinishing, 10000));

		JSONObject log = server.store.first("worklogs", "terminalId", 3);
		String frame = Host.lastFrame(server, 3, "WORKLOG_REP");
		JSONObject rep = new JSONObject(frame.substring(0, frame.length() - 3));
		assertEquals("2", rep.getString("fm"));
		assertEquals(log.getLong("id"), rep.getJSONObject("body").getLong("serverid_id"));
		DBService db = new DBService(app);
		db.open();
		assertEquals("客户情况写得很清楚", new String(Base64Util.decode(db.findWorklogMessageByID(log.getLong("id")).getHandleContent())));
		db.close();
	}

	@Test
	public void logAndApplicationWaitInCacheWhileOffline() throws Exception {
		Activity apps = Host.start(new Intent(Host.login(Host.IMEI, "13800000001", "111111"), AppActivity.class));
		String online = Global.S2M_SERVER_PATH;
		Global.S2M_SERVER_PATH = "http://unreachable.example/stom/";
		try {
			apps.findViewById(R.id.work_log_Layout).performClick();
			Host.nextActivity(5000).findViewById(R.id.titleSave).performClick();
			Activity write = Host.nextActivity(5000);
			((EditText) write.findViewById(R.id.worklog_content_edit)).setText("今天整理了客户资料");
			write.findViewById(R.id.titleSave).performClick();
			assertTrue(Host.waitFor(write::isFinishing, 10000));
			apps.findViewById(R.id.apply_Layout).performClick();
			Host.nextActivity(5000).findViewById(R.id.titleSave).performClick();
			Activity apply = Host.nextActivity(5000);
			((EditText) apply.findViewById(R.id.apply_content_edit)).setText("申请下周去天津出差");
			apply.findViewById(R.id.titleSave).performClick();
			assertTrue(Host.waitFor(apply::isFinishing, 10000));
		} finally {
			Global.S2M_SERVER_PATH = online;
		}
		DBService db = new DBService(app);
		db.open();
		Cursor cache = db.findCache();
		assertTrue(cache.moveToNext());
		assertEquals("service/worklog/submitbaseworklog", cache.getString(2));
		assertTrue(cache.moveToNext());
		assertEquals("service/apply/submitbaseapply", cache.getString(2));
		cache.close();
		db.close();
		assertEquals(0, server.store.table("worklogs").size() + server.store.table("applies").size());
	}
}
