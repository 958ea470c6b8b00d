package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
	}

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void contactIsAddedAndEditedUnderItsId() throws Exception {
		Activity clients = Host.myClients(1);
		Activity detail = Host.clientDetail(clients, "东方超市");
		ListView contacts = (ListView) detail.findViewById(R.id.clients_contact_list);
		assertTrue(Host.waitFor(() -> contacts.getAdapter() != null && contacts.getCount() == 1, 5000));

		detail.findViewById(R.id.titleSave).performClick();
		Activity add = Host.nextActivity(5000);
		fill(add, R.id.linkname_edit, "孙主管");
		fill(add, R.id.linkmobile_edit, "13700000003");
		fill(add, R.id.remark_edit, "负责收货");
		add.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		JSONObject added = server.store.first("contacts", "linkname", "孙主管");
		assertEquals(1, added.getLong("clientId"));
		assertEquals("13700000003", added.getString("linkmobile"));
		assertEquals(String.valueOf(added.getLong("id")),
				Host.rows("select serverId from t_clients_contact where contactName = '孙主管' and clientsId = 1").get(0)[0]);

		contacts.getChildAt(0).findViewById(R.id.customlinkman_edit).performClick();
		Activity edit = Host.nextActivity(5000);
		assertEquals("13700000001", ((EditText) edit.findViewById(R.id.linkmobile_edit)).getText().toString());
		fill(edit, R.id.linkmobile_edit, "13700000011");
		ShadowToast.reset();
		edit.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("13700000011", server.store.first("contacts", "id", 1).getString("linkmobile"));
		assertEquals(3, server.store.table("contacts").size());
		assertEquals("13700000011", Host.rows("select phoneNumber from t_clients_contact where serverId = 1").get(0)[0]);

		// both come back with the area's clients (the refresh stores them anew)
		String last = Host.rows("select max(id) from t_clients_contact").get(0)[0];
		Host.pullDown((ListView) clients.findViewById(R.id.client_list));
		assertTrue(Host.waitFor(() -> Host.rows("select contactName, phoneNumber from t_clients_contact where clientsId = 1 and id > ?",
				last).size() == 2, 10000));
	}
}
