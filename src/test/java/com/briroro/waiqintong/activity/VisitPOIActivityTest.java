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
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.services.CommandExecute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ClientPaths;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VisitPOIActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	private static String visitInfo(ListView list, String client) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (client.equals(((TextView) list.getChildAt(i).findViewById(R.id.poi_mark_name)).getText().toString())) {
				return ((TextView) list.getChildAt(i).findViewById(R.id.sign_in_out_textview)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void planShowsItsClientsWithTheirSignTimesAndCopiesItsText() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.login("13800000001", "111111");
		try (Host.Pushes phone = Host.pushes(Host.IMEI)) {
			ClientPaths.sendPlan(server, 1);
			CommandExecute.visitNew(app, nm, phone.frames(1, 3000).get(0));
		}
		assertTrue(Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		ListView plans = (ListView) Host.nextActivity(5000).findViewById(R.id.worktaskList);
		assertTrue(Host.waitFor(() -> plans.getChildCount() == 1, 5000));
		// signed in and out at 东方超市, as the sign-in screen records it
		DBService db = new DBService(app);
		db.open();
		db.updateVisitPOI(1L, 1L, "sign_in_time", "2026-12-10 09:30:00");
		db.updateVisitPOI(1L, 1L, "sign_out_time", "2026-12-10 10:05:00");
		db.close();

		plans.getChildAt(0).performClick();
		Activity detail = Host.nextActivity(5000);
		ListView list = (ListView) detail.findViewById(R.id.signin_list_view);
		assertTrue(Host.waitFor(() -> list.getChildCount() == 2, 5000));
		assertEquals("签到:09:30:00  签退:10:05:00", visitInfo(list, "东方超市"));
		assertEquals("还未拜访", visitInfo(list, "北方便利店"));

		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(Host.waitFor(() -> clip.getPrimaryClip() != null, 2000));
		assertEquals("走访东城区超市，了解补货需求", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
