package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.services.BackstageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

	@Test
	public void freshInstallRoutesToLogin() throws Exception {
		Host.setImei(Host.IMEI);
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity next = Host.nextActivity(10000);
		assertEquals(LoginActivity.class, next.getClass());
	}

	@Test
	public void storedAutoLoginLogsInAgainAndOpensMain() throws Exception {
		ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity login = Host.nextActivity(10000);
		((EditText) login.findViewById(R.id.write_mobile_edittxt)).setText("13800000001");
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText("111111");
		((EditText) login.findViewById(R.id.write_group_edittxt)).setText("demo");
		((CheckBox) login.findViewById(R.id.save_pwd_checkbox)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class, Host.nextActivity(20000).getClass());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).getNextStartedService();

		Robolectric.buildActivity(WelComeActivity.class).setup();
		assertEquals(MainActivity.class, Host.nextActivity(20000).getClass());
		assertEquals(BackstageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
