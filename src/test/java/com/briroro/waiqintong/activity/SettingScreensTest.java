package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** The screens that the rows of the settings tab open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
	private ReplacementServer server;
	private Application app;
	private Activity settings;
	private JSONObject terminal;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		app = RuntimeEnvironment.getApplication();
		settings = Host.tab(Host.login("13800000001", "111111"), R.id.radio_more);
		terminal = server.store.first("terminals", "id", 1);
	}

	/** Clicks a row of the settings tab and gives the screen it opens. */
	private Activity open(int row) throws Exception {
		settings.findViewById(row).performClick();
		return Host.nextActivity(5000);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private boolean toasted(String text) throws Exception {
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Common settings are stored on leaving and shown on the next open, also after a restart. */
	@Test
	public void commonSettingsAreStoredAndShownOnTheNextOpen() throws Exception {
		// the first open since the app started, as a new process has it
		Global.IS_FIRST_TSETTING = true;
		settings.findViewById(R.id.Layout).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<TSettingActivity> first = Robolectric.buildActivity(TSettingActivity.class, intent).setup();
		first.get().findViewById(R.id.work_log_Layout).performClick();
		first.get().findViewById(R.id.image3).performClick();
		first.get().findViewById(R.id.voice2).performClick();
		assertFalse(((CheckBox) first.get().findViewById(R.id.server_notify)).isChecked());
		first.pause().stop();
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(0, stored.getInt("setting_server", -1));
		assertEquals(1, stored.getInt("setting_chat", -1));
		assertEquals(2, stored.getInt("setting_image", -1));
		assertEquals(1, stored.getInt("setting_voice", -1));
		TSettingActivity again = Robolectric.buildActivity(TSettingActivity.class, intent).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.server_notify)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.image3)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.voice2)).isChecked());
		// after the app restarts, the first open shows the stored choices, so leaving keeps them
		Global.IS_FIRST_TSETTING = true;
		ActivityController<TSettingActivity> restarted = Robolectric.buildActivity(TSettingActivity.class, intent).setup();
		assertFalse(((CheckBox) restarted.get().findViewById(R.id.server_notify)).isChecked());
		assertTrue(((RadioButton) restarted.get().findViewById(R.id.image3)).isChecked());
		restarted.pause().stop();
		assertEquals(0, stored.getInt("setting_server", -1));
		assertEquals(2, stored.getInt("setting_image", -1));
	}

	@Test
	public void myProfileShowsTheServersProfile() throws Exception {
		Activity profile = open(R.id.my_content_Layout);
		assertTrue(Host.waitFor(() -> text(profile, R.id.nameView).equals("张伟"), 10000));
		assertEquals("13800000001", text(profile, R.id.mobileView));
		assertEquals("小张", text(profile, R.id.nicke_name));
		assertEquals("zhangwei@demo.example", text(profile, R.id.email));
		assertEquals("东城区", text(profile, R.id.area));
		assertEquals("天天向上", text(profile, R.id.autograph));
	}

	@Test
	public void editedProfileIsSavedAndShownAndThePortraitUploaded() throws Exception {
		Activity profile = open(R.id.my_content_Layout);
		assertTrue(Host.waitFor(() -> text(profile, R.id.nameView).equals("张伟"), 10000));
		profile.findViewById(R.id.titleSave).performClick();
		Activity edit = Host.nextActivity(5000);
		// a second portrait replaces the first on the file server
		String first = null;
		for (int size : new int[] { 64, 32 }) {
			edit.findViewById(R.id.my_head_Image_layout).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Uri picked = Uri.parse("content://media/external/images/media/7");
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(picked));
			Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
			assertEquals(picked, crop.getData());
			int shown = ShadowToast.shownToastCount();
			shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
			// the upload runs in the background
			assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > shown, 10000));
			assertEquals(edit.getString(R.string.uploadhead_succes), ShadowToast.getTextOfLatestToast());
			assertEquals("1.jpg", terminal.getString("topImg"));
			String served = server.store.first("files", "name", "1.jpg").getString("data");
			assertNotEquals(first, served);
			first = served;
		}

		fill(edit, R.id.nicke_edit, "张工");
		fill(edit, R.id.email_edit, "zw@demo.example");
		edit.findViewById(R.id.titleSave).performClick();
		Activity view = Host.nextActivity(5000);
		assertTrue(Host.waitFor(() -> text(view, R.id.nicke_name).equals("张工"), 10000));
		assertEquals("zw@demo.example", text(view, R.id.email));
		assertEquals("张工", terminal.getString("nicke"));
	}

	@Test
	public void changedPasswordIsCheckedByTheServer() throws Exception {
		Activity change = open(R.id.changepswd);
		fill(change, R.id.oldpswd_edittxt, "000000");
		fill(change, R.id.newpswd_edittxt, "123123");
		fill(change, R.id.qnewpswd_edittxt, "123123");
		change.findViewById(R.id.titleSave).performClick();
		assertTrue(toasted("原密码错误"));
		fill(change, R.id.oldpswd_edittxt, "111111");
		change.findViewById(R.id.titleSave).performClick();
		assertTrue(toasted("密码修改成功"));
		assertEquals("123123", terminal.getString("pwd"));
	}

	/** A new password with a quote in it is stored as typed, and logs in. */
	@Test
	public void passwordWithAQuoteIsStoredAsTypedAndLogsIn() throws Exception {
		Activity change = open(R.id.changepswd);
		fill(change, R.id.oldpswd_edittxt, "111111");
		fill(change, R.id.newpswd_edittxt, "it's123");
		fill(change, R.id.qnewpswd_edittxt, "it's123");
		change.findViewById(R.id.titleSave).performClick();
		assertTrue(toasted("密码修改成功"));
		assertEquals("it's123", terminal.getString("pwd"));
		assertEquals(MainActivity.class, Host.login("13800000001", "it's123").getClass());
	}

	@Test
	public void aboutShowsTheVersionAndDialsTheHotline() throws Exception {
		Activity about = open(R.id.taskLayout);
		assertEquals(about.getString(R.string.about_version_pre) + "1.0.0", text(about, R.id.versionCode));
		about.findViewById(R.id.kefu_btn1).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextRefused() throws Exception {
		Activity feedback = open(R.id.locationLayout);
		feedback.findViewById(R.id.titleSave).performClick();
		assertEquals(feedback.getString(R.string.fill_content), ShadowToast.getTextOfLatestToast());
		fill(feedback, R.id.feed, "希望增加夜间模式");
		feedback.findViewById(R.id.titleSave).performClick();
		assertTrue(toasted("感谢您的反馈"));
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加夜间模式", server.store.first("feedback", "terminalId", 1).getString("content"));
	}

	/** A feedback upload that gets no reply keeps the screen open with the text, to send again. */
	@Test
	public void failedFeedbackUploadKeepsTheText() throws Exception {
		Activity feedback = open(R.id.locationLayout);
		// a terminal row without its id makes the server fail the upload, and no reply comes
		terminal.remove("id");
		fill(feedback, R.id.feed, "希望增加夜间模式");
		feedback.findViewById(R.id.titleSave).performClick();
		assertTrue(toasted(feedback.getString(R.string.save_exception)));
		assertEquals(false, feedback.isFinishing());
		assertEquals("希望增加夜间模式", text(feedback, R.id.feed));
		assertTrue(feedback.findViewById(R.id.titleSave).isClickable());
	}

	@Test
	public void trafficShowsTheCountersOfTheRequestsSoFar() throws Exception {
		// the host's network is a mobile one, and the login's requests came to some hundred bytes
		Activity traffic = open(R.id.flowLayout);
		assertEquals("0.1MB", text(traffic, R.id.upload_gprs_flow));
		assertEquals("0.1MB", text(traffic, R.id.down_gprs_flow));
		assertEquals("0.0MB", text(traffic, R.id.upload_wifi_flow));
		assertEquals("0.0MB", text(traffic, R.id.down_wifi_flow));
	}
}
