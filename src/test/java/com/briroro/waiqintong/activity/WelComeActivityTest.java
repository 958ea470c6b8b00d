package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.briroro.waiqintong.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

	@Test
	public void freshInstallRoutesToLogin() throws Exception {
		Host.setImei(Host.IMEI);
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity next = Host.nextActivity(10000);
		assertEquals(LoginActivity.class, next.getClass());
	}
}
