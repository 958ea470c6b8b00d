package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.services.CommandExecute;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ClientPaths;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VisitMessageActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei("860000000000002");
	}

	@Test
	public void visitContentReachesTheHandlerAndCopies() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.login("13800000002", "222222");
		// 张伟 signs out at 东方超市 with visit content; the sign-out path hands it on so
		String text = "店内矿泉水缺货，店长同意下周补货两箱。";
		String frame;
		try (Host.Pushes phone = Host.pushes("860000000000002")) {
			ClientPaths.visitContent(server, server.store.first("terminals", "id", 1), 1, text);
			frame = phone.frames(1, 3000).get(0);
		}
		assertEquals("AUDIT_VIS", new JSONObject(frame).getString("type"));
		CommandExecute.auditVis(app, nm, frame);
		assertTrue(Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Activity records = Host.nextActivity(5000);
		assertEquals(VisitMessageActivity.class, records.getClass());
		assertEquals(new JSONObject(frame).getJSONObject("body").getString("visit_content"),
				Host.rows("select visit_content from t_visit_message").get(0)[0]);

		ListView list = (ListView) records.findViewById(R.id.worklog_message_list_view);
		assertTrue(Host.waitFor(() -> list.getChildCount() == 1, 5000));
		assertEquals("张伟的拜访记录", ((TextView) list.getChildAt(0).findViewById(R.id.worklog_msg_type_name)).getText().toString());
		TextView content = (TextView) list.getChildAt(0).findViewById(R.id.worklog_msg_content);
		assertEquals(text, content.getText().toString());

		content.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Host.waitFor(() -> "文本已复制到剪贴板".equals(ShadowToast.getTextOfLatestToast()), 2000));
		assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
				.getText().toString());
	}
}
