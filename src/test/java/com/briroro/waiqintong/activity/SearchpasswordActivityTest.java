package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.briroro.waiqintong.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SearchpasswordActivityTest {

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void codeResetsThePasswordAndOnlyTheNewOneLogsIn() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Host.nextActivity(10000).findViewById(R.id.sear_pwd_view).performClick();
		Activity search = Host.nextActivity(5000);
		fill(search, R.id.write_mobile_edittxt, "13800000001");
		search.findViewById(R.id.send_valcode_btn).performClick();
		assertTrue(Host.waitFor(() -> !search.findViewById(R.id.write_mobile_edittxt).isEnabled(), 10000));
		fill(search, R.id.write_valcode_edittxt, server.accounts.codeFor("13800000001"));
		fill(search, R.id.write_pwd_edittxt, "654321");
		fill(search, R.id.write_qpwd_edittxt, "654321");
		search.findViewById(R.id.titleSave).performClick();

		Activity login = Host.nextActivity(10000);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.write_mobile_edittxt)).getText().toString());
		fill(login, R.id.write_password_edittxt, "111111");
		fill(login, R.id.write_group_edittxt, "demo");
		login.findViewById(R.id.login_btn).performClick();
		assertNull(Host.nextActivity(3000));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.write_password_edittxt, "654321");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class, Host.nextActivity(20000).getClass());
	}
}
