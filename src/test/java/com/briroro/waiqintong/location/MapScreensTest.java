package com.briroro.waiqintong.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.activity.*;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four map screens that add nothing to BaseMapActivity open from their launchers. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	@Test
	public void emptyMapScreensOpen() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Windows.getInstance().goSigninMapActivity(from);
		opens(SigninMapActivity.class);
		Windows.getInstance().goAttendanceMapActivity(from);
		opens(AttendancemapActivity.class);
		Windows.getInstance().goMarkMapActivity(from);
		opens(MarkMapActivity.class);
		Briroro.getInstance().showLocusMap(from, Global.KEY, Host.IMEI);
		opens(LocusMapViewActivity.class);
	}

	private void opens(Class<?> screen) throws Exception {
		Activity a = Host.nextActivity(2000);
		assertEquals(screen, a.getClass());
		assertFalse(a.isFinishing());
	}
}
