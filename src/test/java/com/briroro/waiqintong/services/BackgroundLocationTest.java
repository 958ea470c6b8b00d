package com.briroro.waiqintong.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.briroro.waiqintong.Host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/**
 * Background location (job 12 of the location area): the service loads the terminal's location
 * parameters, then RateLocation or TimepointLocation asks for fixes, which are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Application app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9241);
		here.setLongitude(116.4172);
		here.setAccuracy(12);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void rateLocationUploadsItsFixesAndKeepsOneThatFails() throws Exception {
		Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> !server.store.find("locus", "terminalId", 1).isEmpty(), 10000));
		JSONObject point = server.store.find("locus", "terminalId", 1).get(0);
		assertEquals(39.9241, point.getDouble("lat"), 1e-9);
		assertEquals(116.4172, point.getDouble("lng"), 1e-9);
		assertEquals(12, point.getDouble("accuracy"), 1e-9);

		// the company takes the phone off its account: the next upload is refused and kept
		server.store.first("terminals", "id", 1).put("imei", "860000000000099");
		assertTrue(Host.waitFor(() -> !Host.rowMaps("select * from t_terminal_locus").isEmpty(), 10000));
		Map<String, String> kept = Host.rowMaps("select * from t_terminal_locus").get(0);
		assertEquals(39.9241, Double.parseDouble(kept.get("lat")), 1e-9);
		assertEquals(116.4172, Double.parseDouble(kept.get("lng")), 1e-9);
	}

	@Test
	public void timepointLocationLocatesAtAConfiguredTimePoint() throws Exception {
		// the company sets time points: this minute and the next
		long now = System.currentTimeMillis();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		server.store.first("terminalparams", "terminalId", 1).put("paramType", "2")
				.put("timepoint", hm.format(new Date(now)) + "," + hm.format(new Date(now + 60000)));
		Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> !server.store.find("locus", "terminalId", 1).isEmpty(), 15000));
		assertEquals(39.9241, server.store.find("locus", "terminalId", 1).get(0).getDouble("lat"), 1e-9);
	}
}
