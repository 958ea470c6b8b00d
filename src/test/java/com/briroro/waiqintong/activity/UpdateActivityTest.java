package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.briroro.waiqintong.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@Test
	public void versionCheckOffersANewerVersionWhoseDownloadResumesAndOpensTheInstaller() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Application app = RuntimeEnvironment.getApplication();
		Activity settings = Host.tab(Host.login("13800000001", "111111"), R.id.radio_more);
		JSONObject version = server.store.settings.getJSONObject("version");
		version.put("versionnumber", "0.0.1");
		settings.findViewById(R.id.checkVersionLayout).performClick();
		assertTrue(Host.waitFor(() -> app.getString(R.string.is_newversion).equals(ShadowToast.getTextOfLatestToast()), 10000));
		version.put("versionnumber", "2.0.0");
		settings.findViewById(R.id.checkVersionLayout).performClick();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getString(R.string.new_version).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity update = Host.nextActivity(5000);
		assertEquals(UpdateActivity.class, update.getClass());

		// an earlier download broke off after the first bytes
		byte[] file = Base64.getDecoder().decode(version.getString("file"));
		File apk = new File(Environment.getExternalStorageDirectory(), "waiqintong/version/2.0.0.apk");
		apk.getParentFile().mkdirs();
		FileOutputStream partial = new FileOutputStream(apk);
		partial.write(file, 0, 10);
		partial.close();
		update.findViewById(R.id.benginBtn).performClick();
		Intent[] installer = new Intent[1];
		assertTrue(Host.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals(Uri.fromFile(apk), installer[0].getData());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertArrayEquals(file, Files.readAllBytes(apk.toPath()));
	}
}
