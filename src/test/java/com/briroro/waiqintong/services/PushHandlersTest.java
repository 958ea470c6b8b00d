package com.briroro.waiqintong.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.setting.Settings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/**
 * The push handlers (CommandExecute, called by TCPClientReadThread): each frame that the push
 * stand-in sends ends in its table rows, its message group with its unread count, and a
 * notification that opens its screen; each is acked with MSGOK.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {
	private ReplacementServer server;
	private Application app;
	private int sent;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		app = RuntimeEnvironment.getApplication();
		Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));
	}

	@Test
	public void chatFramesLandInTheirConversation() throws Exception {
		byte[] picture = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		byte[] voice = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A' };
		push(chat("TEXT", b64("明天九点开会".getBytes()), 0));
		push(chat("IMAGE", Base64.getEncoder().encodeToString(picture), 0));
		push(chat("AUDIO", Base64.getEncoder().encodeToString(voice), 3));
		await(3);

		Map<String, String> group = group("IMESSAGE");
		assertEquals("1,2", group.get("key"));
		assertEquals("3", group.get("noread"));
		assertEquals("李娜:发来一段新的语音", group.get("last_content"));
		List<Map<String, String>> rows = Host.rowMaps("select * from t_imessage order by id");
		assertEquals(b64("明天九点开会".getBytes()), rows.get(0).get("content"));
		assertArrayEquals(picture, Files.readAllBytes(Paths.get(rows.get(1).get("content"))));
		assertArrayEquals(voice, Files.readAllBytes(Paths.get(rows.get(2).get("content"))));
		assertEquals("3", rows.get(2).get("a_length"));
		assertEquals("N", rows.get(2).get("read_status"));
		for (Map<String, String> row : rows) {
			assertEquals("RE", row.get("re_se_type"));
			assertEquals("2", row.get("terminal_id"));
			assertEquals(group.get("id"), row.get("group_id"));
		}
		List<Intent> opens = notifications();
		assertEquals(3, opens.size());
		for (Intent open : opens) {
			assertEquals("com.briroro.waiqintong.activity.ChatActivity", open.getComponent().getClassName());
			assertEquals(group.get("id"), open.getStringExtra("message_id"));
			assertEquals("1,2", open.getStringExtra("terminal_ids"));
		}
	}

	@Test
	public void workLogNoticeApplicationAndTaskFrames() throws Exception {
		push(frame("WORKLOG_REQ", new JSONObject().put("content", b64("今日拜访五家客户".getBytes()))
				.put("createtime", "2026-12-12 17:30:00").put("worklog_type", "Z").put("serverid_id", 21)).put("fm", "3"));
		await(1);
		push(frame("WORKLOG_REP", new JSONObject().put("handle_content", b64("很好".getBytes()))
				.put("handle_time", "2026-12-12 18:00:00").put("serverid_id", 21)).put("fm", "2"));
		await(2);
		push(frame("NOTIFY", new JSONObject().put("content", b64("元旦放假三天".getBytes())).put("createtime", "2026-12-12 09:00:00")
				.put("createuser", "管理员").put("serverid_id", 31).put("title", b64("放假通知".getBytes()))));
		push(frame("AUDIT_REQ", apply(41).put("apply_content", b64("申请出差".getBytes()))));
		push(frame("AUDIT_DVH", apply(42).put("apply_content", b64("申请用车".getBytes())).put("ohandler_name", "李娜")));
		push(frame("AUDIT_REP", new JSONObject().put("handle_content", b64("同意".getBytes())).put("handler_id", 2)
				.put("handler_name", "李娜").put("handle_time", "2026-12-12 10:00:00").put("handle_status", "Y")
				.put("serverid_id", 41)));
		push(frame("WORKTASK", new JSONObject().put("worktask_title", b64("盘点库存".getBytes()))
				.put("worktask_content", b64("周五前盘点东城区库存".getBytes())).put("create_time", "2026-12-12 08:00:00")
				.put("over_time", "2026-12-18 18:00:00").put("create_user", "李娜").put("worktask_level", "A")
				.put("serverid_id", 51)));
		await(7);

		Map<String, String> log = Host.rowMaps("select * from t_worklog_message").get(0);
		assertEquals("21", log.get("server_id"));
		assertEquals("王强", log.get("user_name"));
		assertEquals(b64("很好".getBytes()), log.get("handlecontent"));
		assertEquals("李娜", log.get("handler_name"));
		assertEquals("1", group("WORKLOG").get("noread"));
		assertEquals("你填写的工作日志李娜进行了批阅", group("WORKLOG").get("last_content"));

		Map<String, String> notice = Host.rowMaps("select * from t_notify").get(0);
		assertEquals("B", notice.get("status"));
		assertEquals("31", notice.get("server_id"));
		assertEquals("管理员发布了新的通知:放假通知", group("NOTIFY").get("last_content"));
		assertEquals("0", group("NOTIFY").get("noread"));

		List<Map<String, String>> applies = Host.rowMaps("select * from t_apply order by server_id");
		assertEquals(2, applies.size());
		assertEquals("Y", applies.get(0).get("handle_status"));
		assertEquals("李娜", applies.get(0).get("handler_name"));
		assertEquals("W", applies.get(1).get("handle_status"));
		assertEquals("O", applies.get(1).get("user_type"));
		assertEquals("2", group("AUDIT").get("noread"));
		assertEquals("李娜对您的申请进行了审批", group("AUDIT").get("last_content"));

		Map<String, String> task = Host.rowMaps("select * from t_work_task").get(0);
		assertEquals("51", task.get("task_id"));
		assertEquals("N", task.get("i_status"));
		assertEquals("0", group("WORKTASK").get("noread"));
		assertEquals("李娜对您下发了工作任务:盘点库存", group("WORKTASK").get("last_content"));

		assertOpens("WorklogMessageActivity", "WorklogMessageActivity", "NotifyMessageActivity", "AuditActivity",
				"AuditActivity", "AuditActivity", "WorkTaskActivity");
	}

	@Test
	public void visitPlanFrames() throws Exception {
		// plans that a manager made on the web console for this terminal
		server.store.insert("visits", new JSONObject().put("id", 61).put("terminalId", 1).put("customIds", "1,2"));
		server.store.insert("visits", new JSONObject().put("id", 62).put("terminalId", 3).put("customIds", "3"));
		push(frame("PLAN_NEW", new JSONObject().put("serverid_id", 61).put("visit_content", b64("拜访东城区客户".getBytes()))
				.put("create_time", "2026-12-12 08:00:00").put("start_time", "2026-12-13 09:00:00")
				.put("over_time", "2026-12-13 18:00:00").put("create_user", "李娜")));
		await(1);
		assertEquals("李娜对您下发了拜访任务:拜访东城区客户", group("PLANNEW").get("last_content"));
		push(frame("PLAN_HANDLER", new JSONObject().put("visit_content", b64("拜访西单商场".getBytes()))
				.put("create_time", "2026-12-12 08:30:00").put("start_time", "2026-12-14 09:00:00")
				.put("over_time", "2026-12-14 18:00:00").put("create_user", "王强")).put("id", "62"));
		await(2);
		assertEquals("王强的拜访任务待您审批:拜访西单商场", group("PLANNEW").get("last_content"));
		push(frame("AUDIT_VIS", new JSONObject().put("visit_content", b64("客户要求补货".getBytes()))
				.put("createtime", "2026-12-12 11:00:00").put("serverid_id", 71).put("custom_id", 1)).put("fm", "3"));
		await(3);
		push(frame("PLAN_HANDLER_RESULT", new JSONObject().put("visit_status", "2").put("handletime", "2026-12-12 12:00:00")
				.put("handlename", "张伟")).put("id", "62"));
		await(4);

		List<Map<String, String>> visits = Host.rowMaps("select * from t_visit order by serverid_id");
		assertEquals(2, visits.size());
		assertEquals("1", visits.get(0).get("status"));
		assertEquals("1", visits.get(0).get("visit_type"));
		assertEquals("2", visits.get(1).get("status"));
		assertEquals("0", visits.get(1).get("visit_type"));
		assertEquals("张伟", visits.get(1).get("handler_name"));
		List<Map<String, String>> points = Host.rowMaps("select visit_id, custom_id, custom_name from t_visit_poi order by custom_id");
		assertEquals(3, points.size());
		assertEquals("61", points.get(0).get("visit_id"));
		assertEquals("东方超市", points.get(0).get("custom_name"));
		assertEquals("62", points.get(2).get("visit_id"));
		assertEquals(3, Host.rowMaps("select * from t_clients").size());
		assertEquals("2", group("PLANNEW").get("noread"));
		assertEquals("张伟审批了您的拜访计划", group("PLANNEW").get("last_content"));

		Map<String, String> record = Host.rowMaps("select * from t_visit_message").get(0);
		assertEquals("71", record.get("serverid_id"));
		assertEquals("3", record.get("terminal_id"));
		assertEquals("王强有了新的拜访记录", group("VISIT").get("last_content"));
		assertOpens("VisitActivity", "VisitActivity", "VisitMessageActivity", "VisitActivity");
	}

	/** Two new plans pushed together: each is kept with its own clients. */
	@Test
	public void twoNewPlansAtOnce() throws Exception {
		server.store.insert("visits", new JSONObject().put("id", 61).put("terminalId", 1).put("customIds", "1,2"));
		server.store.insert("visits", new JSONObject().put("id", 63).put("terminalId", 1).put("customIds", "3"));
		for (int id : new int[] { 61, 63 }) {
			push(frame("PLAN_NEW", new JSONObject().put("serverid_id", id).put("visit_content", b64(("计划" + id).getBytes()))
					.put("create_time", "2026-12-12 08:00:00").put("start_time", "2026-12-13 09:00:00")
					.put("over_time", "2026-12-13 18:00:00").put("create_user", "李娜")));
		}
		await(2);
		List<Map<String, String>> visits = Host.rowMaps("select serverid_id from t_visit order by serverid_id");
		assertEquals(2, visits.size());
		assertEquals("61", visits.get(0).get("serverid_id"));
		assertEquals("63", visits.get(1).get("serverid_id"));
		List<Map<String, String>> points = Host.rowMaps("select visit_id, custom_id from t_visit_poi order by custom_id");
		assertEquals(3, points.size());
		assertEquals("61", points.get(1).get("visit_id"));
		assertEquals("63", points.get(2).get("visit_id"));
	}

	@Test
	public void alarmNameCardAndVersionFrames() throws Exception {
		push(frame("PALING", new JSONObject().put("paling_status", "O").put("paling_area", "东城区")
				.put("address", "东城区东四大街8号").put("lng", 116.4172).put("lat", 39.9241).put("terminalName", "王强"))
				.put("fm", "3"));
		push(frame("NOTIFY_MELDETRO", new JSONObject().put("title", b64("名片已转录".getBytes()))
				.put("content", b64("3张名片已转录完成".getBytes()))));
		push(frame("NOTIFY_MELDETRO", new JSONObject().put("title", b64("名片已转录".getBytes()))
				.put("content", b64("又有1张名片已转录".getBytes()))));
		push(frame("VERSION", new JSONObject().put("is_must_update", "N").put("version_code", "201")
				.put("remark", b64("修复问题".getBytes())).put("url", "http://update.example/d?f=waiqintong-2.0.0.apk")));
		await(4);

		Map<String, String> alarm = Host.rowMaps("select * from t_alarm").get(0);
		assertEquals("离开区域", alarm.get("paling_type"));
		assertEquals("3", alarm.get("terminal_id"));
		assertEquals("王强离开区域:东城区", group("PALING").get("last_content"));
		assertEquals("0", group("PALING").get("noread"));
		assertEquals(1, Host.rowMaps("select * from t_message_group where type='MAKEXUN'").size());
		assertEquals("又有1张名片已转录", group("MAKEXUN").get("last_content"));
		assertEquals("1", group("MAKEXUN").get("noread"));
		List<String> texts = new ArrayList<String>();
		for (Notification n : notificationList()) {
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		assertTrue(texts.contains("名片已转录|3张名片已转录完成"));
		assertTrue(texts.contains("名片已转录|又有1张名片已转录"));

		JSONObject version = new JSONObject(Settings.getVersionCode());
		assertEquals("201", version.getString("version_code"));
		assertEquals("修复问题", version.getString("remark"));
		assertEquals(2, Host.rowMaps("select * from t_message_group").size());
		assertOpens("AlarmListActivity", "NameCardsActivity", "NameCardsActivity", "UpdateActivity");
	}

	/**
	 * Waits until every frame is acked and the app has posted that many notifications. A test
	 * waits for each frame that is handled off the reader thread before it sends the next: two
	 * handlers that post at the same moment can take the same notification id (a shared counter).
	 */
	private void await(int notifications) throws Exception {
		assertTrue(Host.waitFor(() -> server.push.acked.size() == sent && notifications().size() == notifications, 10000));
	}

	private void push(JSONObject frame) throws Exception {
		frame.put("bid", "b" + (++sent));
		server.push.send(1, frame);
	}

	private static JSONObject frame(String type, Object body) throws Exception {
		return new JSONObject().put("body", body).put("type", type).put("id", "0").put("date", "2026-12-12 12:00:00");
	}

	private static JSONObject chat(String type, String body, int len) throws Exception {
		return frame(type, body).put("fm", "2").put("to", "1").put("len", len);
	}

	private static JSONObject apply(long id) throws Exception {
		return new JSONObject().put("apply_type", "出差").put("createtime", "2026-12-12 08:00:00").put("terminal_id", 3)
				.put("terminal_name", "王强").put("serverid_id", id);
	}

	private static String b64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static Map<String, String> group(String type) {
		return Host.rowMaps("select * from t_message_group where type=?", type).get(0);
	}

	private List<Notification> notificationList() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** What each notification opens. */
	private List<Intent> notifications() {
		List<Intent> opens = new ArrayList<Intent>();
		for (Notification n : notificationList()) {
			opens.add(shadowOf(n.contentIntent).getSavedIntent());
		}
		return opens;
	}

	/** The screens that the notifications open, in any order. */
	private void assertOpens(String... screens) {
		List<String> expected = new ArrayList<String>(Arrays.asList(screens));
		List<String> opened = new ArrayList<String>();
		for (Intent open : notifications()) {
			String name = open.getComponent().getClassName();
			opened.add(name.substring(name.lastIndexOf('.') + 1));
			assertTrue(open.getExtras().containsKey("notice_id"));
		}
		Collections.sort(expected);
		Collections.sort(opened);
		assertEquals(expected, opened);
	}
}
