package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.services.CommandExecute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/** Fence alarms: a pushed alarm is listed, and its row opens the colleague's track. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

	@Test
	public void alarmRowOpensColleaguesTrack() throws Exception {
		ReplacementServer.start();
		Host.login(Host.IMEI, "13800000001", "111111");
		Application app = RuntimeEnvironment.getApplication();
		CommandExecute.newAlarm(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				"{\"body\":{\"paling_status\":\"O\",\"paling_area\":\"东城区\",\"address\":\"东城区建国路1号\",\"lng\":116.4345,"
						+ "\"lat\":39.9087,\"terminalName\":\"王强\"},\"type\":\"PALING\",\"fm\":\"3\",\"date\":\"2026-12-21 10:00:00\",\"bid\":\"1\"}eof");
		ListView list = (ListView) Host.tapNotification().findViewById(R.id.worklog_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("离开区域东城区", ((TextView) row.findViewById(R.id.worklog_type_name)).getText().toString());
		row.performClick();
		Intent track = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchLocusActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(3, track.getLongExtra("terminal_id", 0));
		assertEquals("116.4345", track.getStringExtra("lng"));
	}
}
