package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	@Test
	public void colleaguesAreSearchedRefreshedAndOpened() throws Exception {
		Activity contacts = Host.tab(Host.login("13800000001", "111111"), R.id.radio_square);
		ListView list = (ListView) contacts.findViewById(R.id.contact_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 4, 10000));

		EditText search = (EditText) contacts.findViewById(R.id.name_edit);
		for (String[] query : new String[][] { { "李", "李娜" }, { "wangq", "王强" }, { "13800000001", "张伟" } }) {
			search.setText(query[0]);
			assertEquals(1, list.getCount());
			assertEquals(query[1], ((MobileTerminalVO) list.getItemAtPosition(0)).getTerminal_name());
		}
		search.setText("");

		server.store.insert("terminals", new JSONObject().put("company_id", 1).put("mobile", "13800000005").put("pwd", "555555")
				.put("imei", "860000000000005").put("name", "赵敏").put("nicke", "敏敏").put("namePinyin", "zhaomin")
				.put("areaId", 1).put("topImg", "").put("autograph", "新同事"));
		contacts.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(() -> list.getCount() == 5, 10000));
		assertEquals("新同事", Host.rows("select autograph from t_mobile_terminal where terminal_name = '赵敏'").get(0)[0]);

		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("李娜".equals(((MobileTerminalVO) list.getItemAtPosition(i)).getTerminal_name())) {
				row = i;
			}
		}
		list.performItemClick(list.getChildAt(row), row, row);
		Activity detail = Host.nextActivity(5000);
		assertEquals(ContactDetailActivity.class, detail.getClass());
		assertEquals(2L, detail.getIntent().getLongExtra("serverid", 0));
		assertEquals("13800000002", detail.getIntent().getStringExtra("mobile"));
	}
}
