package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Knowledge base: the tree, a file downloaded, opened and shared by mail; the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class KbActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ReplacementServer server;
	private Activity apps;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apps = Host.start(new Intent(Host.login(Host.IMEI, "13800000001", "111111"), AppActivity.class));
	}

	/** Taps the row whose name is shown, as the list has it now. */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void fileIsDownloadedOpenedAndMailed() throws Exception {
		apps.findViewById(R.id.kb_Layout).performClick();
		Activity kb = Host.nextActivity(5000);
		ListView list = (ListView) kb.findViewById(R.id.listviewId);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		tap(list, "产品资料");
		assertEquals(1, list.getAdapter().getCount());
		tap(list, "价目表.txt");
		assertTrue(Host.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		File file = new File(Environment.getExternalStorageDirectory(), "waiqintong/download/价目表.txt");
		assertEquals("饮料 3元\n矿泉水 2元\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		tap(list, "价目表.txt");
		assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());

		list.getAdapter().getView(0, null, list).findViewById(R.id.check_kb_btn).performClick();
		kb.findViewById(R.id.titleSave).performClick();
		Activity mail = Host.nextActivity(5000);
		((EditText) mail.findViewById(R.id.send_content_edit)).setText("附件是最新价目表");
		((EditText) mail.findViewById(R.id.subject_edit)).setText("本月价目表");
		((EditText) mail.findViewById(R.id.mail_for_edit)).setText("lina@demo.example");
		mail.findViewById(R.id.titleSave).performClick();
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(file.getPath(), ((Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath());
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		server.store.first("companies", "id", 1).put("key", "CHANGED_KEY");
		apps.findViewById(R.id.kb_Layout).performClick();
		Host.nextActivity(5000);
		assertTrue(Host.waitFor(() -> "访问密钥错误".equals(ShadowToast.getTextOfLatestToast()), 10000));

		server.store.first("companies", "id", 1).put("key", "YOUR_SERVICE_KEY");
		server.store.first("terminals", "id", 1).put("imei", "860000000000009");
		apps.findViewById(R.id.kb_Layout).performClick();
		Host.nextActivity(5000);
		assertTrue(Host.waitFor(() -> "本机未授权访问，请联系管理员".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}
