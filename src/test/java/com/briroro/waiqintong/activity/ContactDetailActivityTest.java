package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void colleagueIsCalledShownAndChattedWith() throws Exception {
		Activity contacts = Host.tab(Host.login("13800000001", "111111"), R.id.radio_square);
		ListView list = (ListView) contacts.findViewById(R.id.contact_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 4, 10000));
		int row = 0;
		while (!"王强".equals(((MobileTerminalVO) list.getItemAtPosition(row)).getTerminal_name())) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);
		Activity detail = Host.nextActivity(5000);
		assertEquals("王强", ((TextView) detail.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("强子", ((TextView) detail.findViewById(R.id.contact_remark)).getText().toString());

		detail.findViewById(R.id.contact_telBtn).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());

		detail.findViewById(R.id.user_head_ico).performClick();
		Intent portrait = next();
		assertEquals(ImageViewActivity.class.getName(), portrait.getComponent().getClassName());
		assertEquals("3.png", portrait.getStringExtra("image_url"));
		assertEquals(3L, portrait.getLongExtra("imageId", 0));

		detail.findViewById(R.id.send_im_btn).performClick();
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1,3", chat.getStringExtra("terminal_ids"));
		assertEquals("0", chat.getStringExtra("message_id"));
		assertTrue(detail.isFinishing());
	}
}
