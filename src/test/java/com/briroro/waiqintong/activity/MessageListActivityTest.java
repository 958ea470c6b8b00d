package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/** The message centre: the messages tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	@Test
	public void listsTheGroupsOpensARowAndDeletesOnLongPress() throws Exception {
		Activity main = Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));
		server.push.send(1, new JSONObject().put("body", new JSONObject().put("content", b64("元旦放假三天"))
				.put("createtime", "2026-12-12 09:00:00").put("createuser", "管理员").put("serverid_id", 31)
				.put("title", b64("放假通知"))).put("type", "NOTIFY"));
		server.push.send(1, new JSONObject().put("body", b64("明天九点开会")).put("type", "TEXT").put("fm", "2").put("to", "1")
				.put("len", 0));
		server.push.send(1, new JSONObject().put("body", b64("收到")).put("type", "TEXT").put("fm", "2").put("to", "1")
				.put("len", 0));
		assertTrue(Host.waitFor(() -> server.push.acked.size() == 3, 10000));

		// the messages tab holds MessageListActivity, started with this intent (MainActivity)
		Activity messages = Host.start(new Intent(main, MessageListActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.message_group_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		layOut(list);

		View chat = row(list, "李娜,张伟");
		assertEquals("2", text(chat, R.id.message_group_count_number_view));
		assertEquals("李娜:收到", text(chat, R.id.message_group_content));
		assertEquals("刚刚", text(chat, R.id.message_group_createtime));
		View notice = row(list, "系统通知");
		assertEquals(View.GONE, notice.findViewById(R.id.message_group_count_number_view).getVisibility());
		assertEquals("管理员发布了新的通知:放假通知", text(notice, R.id.message_group_content));
		assertEquals(R.drawable.notify, shadowOf(((ImageView) notice.findViewById(R.id.message_group_type_icon))
				.getDrawable()).getCreatedFromResId());
		// a 1:1 conversation shows the other one's portrait
		ImageView portrait = (ImageView) chat.findViewById(R.id.message_group_type_icon);
		assertTrue(Host.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable, 10000));

		// a row opens its type's screen
		notice.performClick();
		Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(NotifyMessageActivity.class.getName(), opened.getComponent().getClassName());
		chat.performClick();
		opened = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1,2", opened.getStringExtra("terminal_ids"));

		// a long press offers to delete
		chat.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
		assertEquals(0, Host.rowMaps("select * from t_message_group where type='IMESSAGE'").size());
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.message_type_name_view))) {
				return list.getChildAt(i);
			}
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(text(list.getChildAt(i), R.id.message_type_name_view)).append(" / ");
		}
		throw new AssertionError("no row " + name + " in " + names);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
