package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.services.CommandExecute;
import com.briroro.waiqintong.tools.Base64Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Applications: writing one, the two lists, the detail, a decision and a transfer. */
@RunWith(RobolectricTestRunner.class)
public class AuditActivityTest {
	private ReplacementServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
	}

	private JSONObject lastFrame(long terminalId, String type) throws Exception {
		String frame = Host.lastFrame(server, terminalId, type);
		return new JSONObject(frame.substring(0, frame.length() - 3));
	}

	/** The manager (terminal 2) is logged in and has 王强's (terminal 3) application pushed to it. */
	private void managerReceivesApplication() throws Exception {
		Host.login("860000000000002", "13800000002", "222222");
		Host.postAs("860000000000003", "service/apply/submitbaseapply",
				"'type':'C','content':'" + Base64Util.encode("去天津参加展会两天".getBytes()) + "'");
		CommandExecute.auditReq(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				Host.lastFrame(server, 2, "AUDIT_REQ"));
	}

	/** The tab's only row, once the list has reloaded. */
	private static View onlyRow(Activity audit, int tab) throws Exception {
		ListView list = (ListView) audit.findViewById(R.id.applyList);
		Object before = list.getAdapter();
		audit.findViewById(tab).performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 1, 10000));
		return list.getAdapter().getView(0, null, list);
	}

	/** The list's awaiting tab, then the row's detail. */
	private Activity openWaitingDetail(Activity audit) throws Exception {
		onlyRow(audit, R.id.titlemessage).performClick();
		return Host.nextActivity(5000);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void applicationGoesToHandlerAndBothTabsList() throws Exception {
		Activity main = Host.login(Host.IMEI, "13800000001", "111111");
		// The apps tab (Robolectric does not create a TabActivity's embedded activities itself).
		Activity apps = Host.start(new Intent(main, AppActivity.class));
		apps.findViewById(R.id.apply_Layout).performClick();
		Activity audit = Host.nextActivity(5000);
		audit.findViewById(R.id.titleSave).performClick();
		Activity write = Host.nextActivity(5000);
		assertEquals(WriteApplyActivity.class, write.getClass());

		EditText content = (EditText) write.findViewById(R.id.apply_content_edit);
		content.setText("报销");
		write.findViewById(R.id.titleSave).performClick();
		assertEquals("内容字数须多于5个字", ShadowToast.getTextOfLatestToast());
		((RadioGroup) write.findViewById(R.id.apply_type_radio)).check(R.id.apply_type_radio_feiyong);
		content.setText("报销上周出差的交通费三百元");
		write.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(write::isFinishing, 10000));

		JSONObject apply = server.store.first("applies", "terminalId", 1);
		assertEquals("F", apply.getString("type"));
		JSONObject frame = lastFrame(2, "AUDIT_REQ");
		assertEquals(apply.getLong("id"), frame.getJSONObject("body").getLong("serverid_id"));
		DBService db = new DBService(app);
		db.open();
		assertEquals(getString(R.string.apply_daishenpi), db.checkMessageGroup("AUDIT").getLastContent());
		db.close();

		// 王强's application, which the manager transfers to me, arrives as AUDIT_DVH and waits for my approval.
		Host.postAs("860000000000003", "service/apply/submitbaseapply",
				"'type':'C','content':'" + Base64Util.encode("去天津参加展会两天".getBytes()) + "'");
		Host.postAs("860000000000002", "service/apply/applybasetransfer",
				"'server_id':'" + server.store.first("applies", "terminalId", 3).getLong("id") + "','handler_id':'1'");
		CommandExecute.auditDvh(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				Host.lastFrame(server, 1, "AUDIT_DVH"));
		View waiting = onlyRow(audit, R.id.titlemessage);
		assertEquals("王强的出差申请", ((TextView) waiting.findViewById(R.id.apply_type_name)).getText().toString());

		onlyRow(audit, R.id.titleat).performClick();
		Activity detail = Host.nextActivity(5000);
		assertEquals("我的费用申请", ((TextView) detail.findViewById(R.id.apply_type_name)).getText().toString());
		assertEquals("报销上周出差的交通费三百元", ((TextView) detail.findViewById(R.id.detail_content)).getText().toString());
	}

	@Test
	public void rejectionIsStoredAndShownInDetail() throws Exception {
		managerReceivesApplication();
		Activity audit = Host.tapNotification();
		Activity detail = openWaitingDetail(audit);
		assertEquals("王强的外出申请", ((TextView) detail.findViewById(R.id.apply_type_name)).getText().toString());
		detail.findViewById(R.id.detail_redirect).performClick();
		Activity handle = Host.nextActivity(5000);
		((EditText) handle.findViewById(R.id.worklog_handle_content_edit)).setText("展会名额已满");
		handle.findViewById(R.id.titleSave).performClick();
		confirm();
		assertTrue(Host.waitFor(handle::isFinishing, 10000));

		JSONObject frame = lastFrame(3, "AUDIT_REP");
		assertEquals("J", frame.getJSONObject("body").getString("handle_status"));
		assertEquals("李娜", frame.getJSONObject("body").getString("handler_name"));
		Activity again = openWaitingDetail(audit);
		assertEquals("李娜" + getString(R.string.check_reject), ((TextView) again.findViewById(R.id.detail_from)).getText().toString());
		assertEquals("展会名额已满", ((TextView) again.findViewById(R.id.idea_content)).getText().toString());
	}

	@Test
	public void transferReachesPickedColleague() throws Exception {
		managerReceivesApplication();
		openWaitingDetail(Host.tapNotification()).findViewById(R.id.detail_one).performClick();
		Activity divert = Host.nextActivity(5000);
		((EditText) divert.findViewById(R.id.handler_name)).setText("zhangwei");
		Host.waitFor(() -> shadowOf((android.app.Application) app).getLatestPopupWindow() != null, 5000);
		ListView picks = (ListView) shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.terminal_select_list);
		assertEquals(1, picks.getAdapter().getCount());
		picks.getAdapter().getView(0, null, picks).performClick();
		assertEquals("1", ((TextView) divert.findViewById(R.id.handler_id)).getText().toString());
		divert.findViewById(R.id.titleSave).performClick();
		confirm();
		assertTrue(Host.waitFor(divert::isFinishing, 10000));

		JSONObject frame = lastFrame(1, "AUDIT_DVH");
		assertEquals("李娜", frame.getJSONObject("body").getString("ohandler_name"));
		assertEquals(1, server.store.first("applies", "terminalId", 3).getLong("handlerId"));
	}

	private String getString(int id) {
		return app.getString(id);
	}
}
