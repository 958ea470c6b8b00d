package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.briroro.waiqintong.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ReplacementServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		app = RuntimeEnvironment.getApplication();
	}

	/** The class that the next startActivity names. */
	private String next() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void fourTabsAndBackAsksBeforeLeaving() throws Exception {
		Activity main = Host.login("13800000001", "111111");
		ShadowTabHost tabs = shadowOf(((TabActivity) main).getTabHost());
		int[] radios = { R.id.radio_selfinfo, R.id.radio_square, R.id.radio_more, R.id.radio_meassage };
		Class<?>[] screens = { MessageListActivity.class, ContactListActivity.class, SettingActivity.class, AppActivity.class };
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_confirm), shadowOf(ask).getTitle());
		assertFalse(main.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(main::isFinishing, 1000));
	}

	@Test
	public void appTilesOpenTheirScreensAndANewVersionIsReported() throws Exception {
		Activity main = Host.login("13800000001", "111111");
		// the app is updated: the installed version is no longer the one stored at login
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		Activity apps = Host.tab(main, R.id.radio_meassage);
		int[] tiles = { R.id.location_upload_Layout, R.id.location_search_Layout, R.id.apply_Layout, R.id.visit_Layout,
				R.id.work_log_Layout, R.id.custom_Layout, R.id.name_cards_layout, R.id.kb_Layout, R.id.biz_helper_layout };
		String[] screens = { "activity.LocationUploadActivity", "activity.LocusActivity", "activity.AuditActivity",
				"activity.VisitActivity", "activity.WorkLogListActivity", "activity.AreaActivity", "mokexun.NameCardsActivity",
				"activity.KbActivity", "plugin.jhyy.activity.WorkHelperActivity" };
		for (int i = 0; i < tiles.length; i++) {
			apps.findViewById(tiles[i]).performClick();
			assertEquals("com.briroro.waiqintong." + screens[i], next());
		}
		assertEquals(View.VISIBLE, apps.findViewById(R.id.biz_helper_layout).getVisibility());
		JSONObject terminal = server.store.first("terminals", "id", 1);
		assertTrue(Host.waitFor(() -> "1.1".equals(terminal.optString("softVersion")), 10000));
		assertTrue(Host.waitFor(() -> "1.1".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("versionName", "")), 10000));
	}

	@Test
	public void settingRowsOpenTheirScreensAndLogoutClearsTheLogin() throws Exception {
		Activity settings = Host.tab(Host.login("13800000001", "111111"), R.id.radio_more);
		int[] rows = { R.id.taskLayout, R.id.my_content_Layout, R.id.changepswd, R.id.Layout, R.id.locationLayout,
				R.id.draftsLayout, R.id.flowLayout };
		Class<?>[] screens = { AboutActivity.class, MyProfileViewActivity.class, ChangePswdActivity.class,
				TSettingActivity.class, FeedBackActivity.class, DraftsListActivity.class, FlowStatisticsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next());
		}
		settings.findViewById(R.id.outLogin).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(settings::isFinishing, 1000));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IsLogin", true));
		JSONObject terminal = server.store.first("terminals", "id", 1);
		assertTrue(Host.waitFor(() -> !terminal.optBoolean("loggedIn"), 10000));
	}
}
