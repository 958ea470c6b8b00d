package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	private static void check(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((MobileTerminalVO) list.getItemAtPosition(i)).getTerminal_name())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
	}

	@Test
	public void chosenColleaguesOpenTheGroupChat() throws Exception {
		Activity contacts = Host.tab(Host.login("13800000001", "111111"), R.id.radio_square);
		contacts.findViewById(R.id.titleBack).performClick();
		Activity picker = Host.nextActivity(5000);
		ListView list = (ListView) picker.findViewById(R.id.contact_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 4, 10000));

		picker.findViewById(R.id.titleSave).performClick();
		assertEquals("请选择要加入群聊的联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		check(list, "王强");
		check(list, "李娜");
		picker.findViewById(R.id.titleSave).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1,2,3", chat.getStringExtra("terminal_ids"));
		assertTrue(picker.isFinishing());
	}
}
