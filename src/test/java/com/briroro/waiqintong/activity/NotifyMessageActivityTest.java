package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.services.CommandExecute;
import com.briroro.waiqintong.tools.Base64Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/** Notices: pushed notices are listed, and the unread ones are marked read on the server and locally. */
@RunWith(RobolectricTestRunner.class)
public class NotifyMessageActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private void notice(long id, String title, String time) {
		CommandExecute.notifyMessage(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				"{\"body\":{\"content\":\"" + Base64Util.encode((title + "，请大家准时参加。").getBytes()) + "\",\"createtime\":\"" + time
						+ "\",\"createuser\":\"李娜\",\"serverid_id\":" + id + ",\"title\":\"" + Base64Util.encode(title.getBytes())
						+ "\"},\"type\":\"NOTIFY\",\"bid\":\"" + id + "\"}eof");
	}

	/** Opens the notice from its notification; gives the statuses stored for the listed notices. */
	private String openNotice(int rows) throws Exception {
		Activity notices = Host.tapNotification();
		ListView list = (ListView) notices.findViewById(R.id.notify_message_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000));
		DBService db = new DBService(app);
		db.open();
		Cursor c = db.findNotifyMessageList(30);
		String statuses = "";
		while (c.moveToNext()) {
			statuses += c.getString(1);
		}
		c.close();
		db.close();
		return statuses;
	}

	@Test
	public void unreadNoticesAreMarkedRead() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		Host.login(Host.IMEI, "13800000001", "111111");
		notice(5, "周一例会", "2026-12-21 09:00:00");
		assertEquals("A", openNotice(1));
		notice(7, "年终总结", "2026-12-22 09:00:00");
		assertEquals("AA", openNotice(2));
		for (long id : new long[] { 5, 7 }) {
			JSONObject read = server.store.first("notice_reads", "noticeId", id);
			assertEquals(1, read.getLong("terminalId"));
			assertEquals("Y", read.getString("readstatus"));
		}
	}
}
