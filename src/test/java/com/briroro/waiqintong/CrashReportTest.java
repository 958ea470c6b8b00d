package com.briroro.waiqintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void reportIsPostedToTheCrashAddress() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("测试崩溃"));
		assertTrue(Host.waitFor(() -> !server.store.table("crashes").isEmpty(), 20000));
		JSONObject report = server.store.table("crashes").get(0);
		assertTrue(report.getString("STACK_TRACE").contains("测试崩溃"));
		assertEquals("YOUR_APP_KEY", report.getString("appkey"));
	}
}
