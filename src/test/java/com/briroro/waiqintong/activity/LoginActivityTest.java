package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.services.BackstageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	private Activity login(String mobile, String pwd, String group) throws Exception {
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity login = Host.nextActivity(10000);
		((EditText) login.findViewById(R.id.write_mobile_edittxt)).setText(mobile);
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText(pwd);
		((EditText) login.findViewById(R.id.write_group_edittxt)).setText(group);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void seededTerminalReachesMain() throws Exception {
		login("13800000001", "111111", "demo");
		assertEquals(MainActivity.class, Host.nextActivity(20000).getClass());
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("13800000001", settings.getString("userId", ""));
		assertEquals("demo", settings.getString("corpdomain", ""));
		assertEquals(1L, settings.getLong("terminal_server_id", 0));
		assertEquals("1", settings.getString("companyId", ""));
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals("李娜", db.findContactByParam("13800000002").get(0).getTerminal_name());
		assertEquals(4, db.findContactByParam("").size());
		assertEquals(BackstageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		Activity login = login("13800000001", "bad", "demo");
		assertNull(Host.nextActivity(3000));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(false, login.isFinishing());
	}

	/** A login name ending in the IMEI marker with nothing after it clears the stored IMEI and keeps the number. */
	@Test
	public void loginNameEndingInTheImeiMarkerClearsTheImei() throws Exception {
		Activity login = login("13800000001<IMEI>", "111111", "demo");
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.write_mobile_edittxt)).getText().toString());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("terminal_imei", null));
		assertTrue(Host.waitFor(() -> "本机未授权，请联系管理员".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(false, login.isFinishing());
	}

	@Test
	public void emptyFieldsEachGetTheirOwnMessage() throws Exception {
		Activity login = login("", "111111", "demo");
		assertEquals(login.getString(R.string.number_length), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.write_mobile_edittxt)).setText("13800000001");
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText("");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.psword_notnull), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText("111111");
		((EditText) login.findViewById(R.id.write_group_edittxt)).setText("");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.jituan_notnull), ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextActivity(1000));
	}

	@Test
	public void testAccountLinkLogsInInTestMode() throws Exception {
		Activity login = login("", "", "demo");
		login.findViewById(R.id.test_account_view).performClick();
		assertEquals(MainActivity.class, Host.nextActivity(20000).getClass());
		assertEquals("12345678900", Global.getImei());
		assertEquals("123456", PreferenceManager.getDefaultSharedPreferences(login).getString("userId", ""));
	}
}
