package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.services.CommandExecute;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.vo.VisitVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ClientPaths;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VisitActivityTest {
	private ReplacementServer server;
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Opens the newest notification, as a tap on it does; gives the screen it opens. */
	private Activity openNotification(int count) throws Exception {
		assertTrue(Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == count, 10000));
		List<Notification> all = shadowOf(nm).getAllNotifications();
		all.get(all.size() - 1).contentIntent.send();
		return Host.nextActivity(5000);
	}

	private static String rowText(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.work_task_otime)).getText().toString();
	}

	private static String status(long visitId) {
		return Host.rows("select status from t_visit where serverid_id = ?", String.valueOf(visitId)).get(0)[0];
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void givenPlanIsDoneOpenedAndDeleted() throws Exception {
		Host.setImei(Host.IMEI);
		Host.login("13800000001", "111111");
		// the company gives plan 1 to terminal 1
		String frame;
		try (Host.Pushes phone = Host.pushes(Host.IMEI)) {
			ClientPaths.sendPlan(server, 1);
			frame = phone.frames(1, 3000).get(0);
		}
		assertEquals("PLAN_NEW", new JSONObject(frame).getString("type"));
		CommandExecute.visitNew(app, nm, frame);
		Activity visits = openNotification(1);
		assertEquals(VisitActivity.class, visits.getClass());
		ListView list = (ListView) visits.findViewById(R.id.worktaskList);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 1, 5000));
		assertEquals("2026-12-10 至 2026-12-12 拜访中", rowText(list, 0));
		assertEquals(2, Host.rows("select * from t_visit_poi where visit_id = 1").size());

		list.getChildAt(0).findViewById(R.id.work_task_status).performClick();
		assertTrue(Host.waitFor(() -> "2".equals(server.store.first("visits", "id", 1).optString("status")), 5000));
		assertTrue(Host.waitFor(() -> list.getChildCount() == 1 && rowText(list, 0).endsWith("已完成"), 5000));
		assertEquals("2", Host.rows("select status from t_visit where serverid_id = 1").get(0)[0]);

		list.getChildAt(0).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(VisitPOIActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("visit_id"));

		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Host.waitFor(() -> list.getCount() == 0, 5000));
		assertEquals(0, Host.rows("select * from t_visit").size());
	}

	@Test
	public void handlerApprovesOneAndRejectsAnotherAndTheCreatorHears() throws Exception {
		Host.Pushes handler = Host.pushes("860000000000002");
		Host.Pushes creator = Host.pushes(Host.IMEI);
		// terminal 1's phone submits two plans
		HttpPostService phone1 = new HttpPostService(Global.S2M_SERVER_PATH, app);
		for (String ids : new String[] { "1", "2" }) {
			HashMap<String, String> form = new HashMap<String, String>();
			form.put("param", "{'key':'YOUR_SERVICE_KEY','imei':'860000000000001','starttime':'2026-12-20 00:00:00','endtime':"
					+ "'2026-12-20 23:59:59','customIds':'" + ids + "','remark':'5ouc6K6/5Lic5pa56LaF5biC'}");
			assertTrue(phone1.Post("service/visit/submitbasevisit", form).contains("success"));
		}
		Host.setImei("860000000000002");
		Host.login("13800000002", "222222");
		List<String> frames = handler.frames(2, 3000);
		handler.close();
		CommandExecute.newVisitHandle(app, nm, frames.get(0));
		assertTrue(Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
		CommandExecute.newVisitHandle(app, nm, frames.get(1));
		Activity visits = openNotification(2);
		ListView list = (ListView) visits.findViewById(R.id.worktaskList);
		visits.findViewById(R.id.titlemessage).performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 2 && list.getChildCount() == 2, 5000));
		assertEquals("2026-12-20 至 2026-12-20 待审核", rowText(list, 0));

		long approved = ((VisitVO) list.getItemAtPosition(0)).getServerID();
		long rejected = ((VisitVO) list.getItemAtPosition(1)).getServerID();
		list.getChildAt(0).findViewById(R.id.handle_tongguo).performClick();
		confirm();
		assertTrue(Host.waitFor(() -> "1".equals(status(approved)), 5000));
		assertEquals("1", server.store.first("visits", "id", approved).getString("status"));
		// it goes back to my plans; on the awaiting tab the other one is still open
		visits.findViewById(R.id.titlemessage).performClick();
		assertTrue(Host.waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.handle_jujue).isShown(), 5000));
		list.getChildAt(1).findViewById(R.id.handle_jujue).performClick();
		confirm();
		assertTrue(Host.waitFor(() -> "3".equals(status(rejected)), 5000));
		assertEquals("3", server.store.first("visits", "id", rejected).getString("status"));

		List<String> results = creator.frames(2, 3000);
		creator.close();
		assertEquals(2, results.size());
		for (String result : results) {
			JSONObject r = new JSONObject(result);
			assertEquals("PLAN_HANDLER_RESULT", r.getString("type"));
			assertEquals(r.getLong("id") == approved ? "1" : "3", r.getJSONObject("body").getString("visit_status"));
			assertEquals("李娜", r.getJSONObject("body").getString("handlename"));
		}
	}
}
