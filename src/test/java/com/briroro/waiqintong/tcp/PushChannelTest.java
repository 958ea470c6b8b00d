package com.briroro.waiqintong.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.ShadowHostSystemClock;
import com.briroro.waiqintong.services.BackstageService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.PushServer;
import replacement.ReplacementServer;

/**
 * The push channel (tcp/): it logs in, keeps alive, acks each push and comes back when its link
 * drops. The app's time runs 100 times faster here (ShadowHostSystemClock): its 5-minute heartbeat
 * comes every 3 seconds, and its 10-second wait for the answer lasts a tenth of a second.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	@Test
	public void logsInKeepsAliveAcksPushesAndReconnects() throws Exception {
		Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));
		assertEquals(Host.IMEI, received("OAUTH").getString("fm"));

		// the heartbeat is answered within its wait, so the channel stays as it is
		assertTrue(Host.waitFor(() -> received("KEEP_ALIVE") != null, 10000));
		assertTrue(Host.waitFor(() -> Global.IS_CONNECT_LINK, 1000));
		Thread.sleep(500);
		assertEquals(Integer.valueOf(1), server.push.logins.get(1L));

		// each push is acked with its bid
		server.push.send(1, notify("n-1"));
		assertTrue(Host.waitFor(() -> server.push.acked.contains("n-1"), 10000));

		// the link drops: the next heartbeat finds no answer, and the channel logs in again
		server.push.drop(1);
		assertTrue(Host.waitFor(() -> server.push.logins.get(1L) >= 2 && server.push.isOnline(1), 15000));
		server.push.send(1, notify("n-2"));
		assertTrue(Host.waitFor(() -> server.push.acked.contains("n-2"), 10000));
	}

	/** When the server closes the link, the channel logs in again at once, not at its next heartbeat. */
	@Test
	public void reconnectsWhenTheServerClosesTheLink() throws Exception {
		Host.login("13800000001", "111111");
		// the app's time runs only 10 times faster: its heartbeat comes every 30 seconds
		ShadowHostSystemClock.speed = 10;
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));

		server.push.drop(1);
		server.push.send(1, notify("n-1"));
		assertTrue(Host.waitFor(() -> server.push.acked.contains("n-1"), 10000));
	}

	/** A Chinese character split between two reads of the socket reaches the app intact. */
	@Test
	public void keepsACharacterSplitBetweenTwoReads() throws Exception {
		Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));

		// the server writes the frame in two parts, cut inside 管; the app reads the first alone
		String text = "{\"body\":" + notify("n-1").get("body") + ",\"type\":\"NOTIFY\",\"bid\":\"n-1\"}eof";
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int cut = text.substring(0, text.indexOf('管')).getBytes(StandardCharsets.UTF_8).length + 2;
		Field online = PushServer.class.getDeclaredField("online");
		online.setAccessible(true);
		synchronized (server.push) {
			OutputStream out = (OutputStream) ((Map<?, ?>) online.get(server.push)).get(1L);
			out.write(bytes, 0, cut);
			out.flush();
			assertTrue(Host.waitFor(() -> BackstageService.messagebuffer.indexOf("createuser") > -1, 5000));
			out.write(bytes, cut, bytes.length - cut);
			out.flush();
		}
		assertTrue(Host.waitFor(() -> server.push.acked.contains("n-1"), 10000));
		assertEquals("管理员", Host.rows("select createuser from t_notify").get(0)[0]);
	}

	private static JSONObject notify(String bid) throws Exception {
		return new JSONObject().put("body", new JSONObject().put("content", "5月1日放假").put("createtime", "2026-12-12 09:00:00")
				.put("createuser", "管理员").put("serverid_id", 11).put("title", "5Y+R5biD")).put("type", "NOTIFY")
				.put("bid", bid);
	}

	private JSONObject received(String type) {
		synchronized (server.push) {
			for (JSONObject frame : server.push.received) {
				if (frame.optString("type").equals(type)) {
					return frame;
				}
			}
		}
		return null;
	}
}
