package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VisitHistoryActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
	}

	@Test
	public void notesComeFromServerAndAWrittenOneKeepsItsServerId() throws Exception {
		Activity detail = Host.clientDetail(Host.myClients(1), "东方超市");
		detail.findViewById(R.id.custom_visit_list).performClick();
		Activity history = Host.nextActivity(5000);
		ListView list = (ListView) history.findViewById(android.R.id.list);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 2, 10000));
		assertEquals("店长反馈饮料销量上升，需要增加库存。",
				((TextView) list.getChildAt(1).findViewById(R.id.content_text)).getText().toString());
		assertEquals("张伟", ((TextView) list.getChildAt(1).findViewById(R.id.createuser_text)).getText().toString());

		history.findViewById(R.id.titleSave).performClick();
		Activity write = Host.nextActivity(5000);
		((EditText) write.findViewById(R.id.custom_visit_content_edit)).setText("今天补货两箱矿泉水。");
		write.findViewById(R.id.titleSave).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(write::isFinishing, 10000));
		JSONObject note = server.store.first("visitContents", "content", "今天补货两箱矿泉水。");
		assertEquals(1, note.getLong("customId"));
		assertEquals(String.valueOf(note.getLong("id")),
				Host.rows("select server_id from t_custom_visit where content = '今天补货两箱矿泉水。'").get(0)[0]);

		Host.pullDown(list);
		assertTrue(Host.waitFor(() -> list.getCount() == 3, 10000));
	}
}
