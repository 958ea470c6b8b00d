package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.vo.MessageGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void startBroadcastsTheSampleFrameAndInsertWritesAMessageGroup() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity test = Host.start(new Intent(app, TestActivity.class));
		test.findViewById(R.id.startBtn).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent frame = sent.get(sent.size() - 1);
		assertEquals("send_message_to_server", frame.getAction());
		assertEquals(1, frame.getIntExtra("name", 0));
		assertTrue(frame.getStringExtra("value").contains("'type':'WORKLOG_REQ'"));
		assertTrue(frame.getStringExtra("value").endsWith("eof"));

		test.findViewById(R.id.insertBtn).performClick();
		DBService db = new DBService(app);
		db.open();
		MessageGroup group = db.checkMessageGroup("WORKLOG");
		assertEquals("李明新建工作日志待您批阅", group.getLastContent());
		assertEquals(1, group.getNoread());
	}
}
