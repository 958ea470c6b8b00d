package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.briroro.waiqintong.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		Activity login = login("13800000001", "bad", "demo");
		assertNull(Host.nextActivity(3000));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(false, login.isFinishing());
	}
}
