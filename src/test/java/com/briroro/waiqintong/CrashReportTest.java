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
		assertTrue(Host.waitFor(() -> report(server) != null, 20000));
		assertEquals("YOUR_APP_KEY", report(server).getString("appkey"));
	}

	/** The report of this test's crash (other tests' background threads may report theirs too). */
	private static JSONObject report(ReplacementServer server) {
		for (JSONObject report : server.store.table("crashes")) {
			if (report.optString("STACK_TRACE").contains("测试崩溃")) {
				return report;
			}
		}
		return null;
	}
}
