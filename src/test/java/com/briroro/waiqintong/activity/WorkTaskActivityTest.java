package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

import replacement.ReplacementServer;

/** Work tasks: a pushed task is claimed, then finished with a remark; a long claimed list keeps each row's state. */
@RunWith(RobolectricTestRunner.class)
public class WorkTaskActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** The first row of the tab, once the list has loaded one row. */
	private static View firstRow(Activity tasks, int tab) throws Exception {
		ListView list = (ListView) tasks.findViewById(R.id.worktaskList);
		Object before = list.getAdapter();
		tasks.findViewById(tab).performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 1, 10000));
		return list.getAdapter().getView(0, null, list);
	}

	private boolean localTask(String status, int column, String value) {
		DBService db = new DBService(app);
		db.open();
		Cursor c = db.findWorkTaskList(50, status);
		boolean found = c.moveToNext() && value.equals(c.getString(column));
		c.close();
		db.close();
		return found;
	}

	@Test
	public void pushedTaskIsClaimedAndFinished() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		Host.login(Host.IMEI, "13800000001", "111111");
		CommandExecute.workTask(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				"{\"body\":{\"worktask_title\":\"" + Base64Util.encode("拜访东方超市".getBytes()) + "\",\"worktask_content\":\""
						+ Base64Util.encode("了解本月进货情况".getBytes()) + "\",\"create_time\":\"2026-12-20 09:00:00\","
						+ "\"over_time\":\"2026-12-25 18:00:00\",\"create_user\":\"李娜\",\"worktask_level\":\"1\",\"serverid_id\":1},"
						+ "\"type\":\"WORKTASK\",\"bid\":\"1\"}eof");
		View row = firstRow(Host.tapNotification(), R.id.titleat);
		assertEquals("拜访东方超市", ((TextView) row.findViewById(R.id.work_task_title)).getText().toString());
		row.findViewById(R.id.work_task_status).performClick();
		Activity tasks = Host.nextActivity(5000);
		assertTrue(Host.waitFor(() -> localTask("Y", 2, "Y"), 10000));
		JSONObject task = server.store.first("worktasks", "id", 1);
		assertTrue(task.has("claimtime"));

		firstRow(tasks, R.id.titlemessage).findViewById(R.id.work_task_status).performClick();
		Activity remark = Host.nextActivity(5000);
		((EditText) remark.findViewById(R.id.worktask_remark_content_edit)).setText("已拜访，进货量稳定");
		remark.findViewById(R.id.titleSave).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tasks = Host.nextActivity(5000);
		assertEquals(WorkTaskActivity.class, tasks.getClass());
		assertTrue(Host.waitFor(() -> localTask("Y", 3, "Y"), 10000));
		assertEquals("已拜访，进货量稳定", task.getString("remark"));

		// five older tasks, each pushed and claimed; scrolled to its end, the claimed list shows
		// them in reused rows, each still unfinished
		for (int i = 0; i < 5; i++) {
			long id = server.store.insert("worktasks", new JSONObject().put("terminalId", 1)).getLong("id");
			CommandExecute.workTask(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE), "{\"body\":"
					+ new JSONObject().put("worktask_title", Base64Util.encode(("任务" + id).getBytes())).put("worktask_content", "")
							.put("create_time", "2026-12-0" + id + " 09:00:00").put("over_time", "2026-12-25 18:00:00")
							.put("create_user", "李娜").put("worktask_level", "1").put("serverid_id", id) + ",\"type\":\"WORKTASK\"}eof");
			firstRow(tasks, R.id.titleat).findViewById(R.id.work_task_status).performClick();
			tasks = Host.nextActivity(5000);
			assertTrue(Host.waitFor(() -> !localTask("N", 2, "N"), 10000));
		}
		ListView list = (ListView) tasks.findViewById(R.id.worktaskList);
		tasks.findViewById(R.id.titlemessage).performClick();
		assertTrue(Host.waitFor(() -> list.getCount() == 6, 10000));
		assertTrue(Host.waitFor(() -> {
			list.scrollListBy(100);
			return list.getLastVisiblePosition() == 5;
		}, 5000));
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.work_task_status).getVisibility());
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.worktask_msg_linearlayout).getVisibility());
			assertFalse(list.getChildAt(i).hasOnClickListeners());
		}
	}
}
