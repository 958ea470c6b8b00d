package com.briroro.waiqintong.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.activity.*;
import com.briroro.waiqintong.db.DBService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Host.setLocation(39.9087, 116.4345);
	}

	/** Opens the attendance screen from the apps tab and submits an attendance there. */
	private Activity submitAttendance(Activity apps) throws Exception {
		apps.findViewById(R.id.location_upload_Layout).performClick();
		Activity upload = Host.nextActivity(5000);
		assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.maptoolKqImg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> "考勤上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		return upload;
	}

	@Test
	public void attendanceIsLocatedSubmittedAndStored() throws Exception {
		Activity apps = Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage);
		Activity upload = submitAttendance(apps);
		JSONObject sent = server.store.table("attendances").get(0);
		assertEquals(1, sent.getLong("terminalId"));
		assertEquals("116.4345", sent.getString("lng"));
		DBService db = new DBService(upload);
		db.open();
		Cursor c = db.findAttendanceList(20);
		assertTrue(c.moveToFirst());
		assertEquals(sent.getString("address"), c.getString(4));
		assertEquals(sent.getLong("id"), c.getLong(5));
		db.close();
		int[] buttons = { R.id.maptoolQdImg, R.id.maptoolBiaozhuImg, R.id.titleSave };
		Class<?>[] opens = { SigninMarkActivity.class, MarkMapAddActivity.class, AttendancehistoryActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			apps.findViewById(R.id.location_upload_Layout).performClick();
			upload = Host.nextActivity(5000);
			upload.findViewById(buttons[i]).performClick();
			assertEquals(opens[i].getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
			assertTrue(upload.isFinishing());
		}
	}

	@Test
	public void historyListsAttendanceAndLongPressDeletes() throws Exception {
		Activity upload = submitAttendance(Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage));
		upload.findViewById(R.id.titleSave).performClick();
		Activity history = Host.nextActivity(5000);
		ListView list = history.findViewById(R.id.attend_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null, 5000));
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("39.9087,116.4345", ((TextView) row.findViewById(R.id.attendance_address)).getText().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 0, 5000));
	}
}
