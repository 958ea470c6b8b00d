package com.briroro.waiqintong;

import android.app.Activity;

import com.briroro.waiqintong.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import replacement.ReplacementServer;

/**
 * The app's start with Robolectric as its host: launches the launcher activity, then follows each
 * activity and service that the app starts, printing each screen and saving it under
 * target/screens/. It runs against the replacement server: the one already running, or one it
 * starts in-process. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		try {
			ReplacementServer.start();
		} catch (java.net.BindException e) {
			System.out.println("Using the replacement server that is already running");
		}
		Host.setImei(Host.IMEI);
		Activity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		for (int i = 1; activity != null; i++) {
			String name = activity.getClass().getSimpleName();
			System.out.println("Screen " + i + ": " + activity.getClass().getName() + " -> "
					+ Host.screenshot(activity, i + "-" + name));
			activity = Host.nextActivity(5000);
			Host.startServices();
		}
	}
}
