package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.ClientsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ClientsContactActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsClientWithContactsLinksOnAndDeletes() throws Exception {
		Activity detail = Host.clientDetail(Host.myClients(1), "东方超市");
		assertEquals("东方超市", ((TextView) detail.findViewById(R.id.clients_name)).getText().toString());
		assertEquals("东城区建国路1号", ((TextView) detail.findViewById(R.id.clients_address)).getText().toString());
		ListView contacts = (ListView) detail.findViewById(R.id.clients_contact_list);
		assertTrue(Host.waitFor(() -> contacts.getAdapter() != null && contacts.getCount() == 1, 5000));
		assertEquals("赵经理", ((TextView) contacts.getChildAt(0).findViewById(R.id.linkname)).getText().toString());

		detail.findViewById(R.id.custom_edit).performClick();
		Intent edit = next();
		assertEquals(EditClientsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("东方超市", ((ClientsVO) edit.getSerializableExtra("clients")).getName());
		detail.findViewById(R.id.titleSave).performClick();
		Intent addContact = next();
		assertEquals(AddContactActivity.class.getName(), addContact.getComponent().getClassName());
		assertEquals(1L, addContact.getLongExtra("clientId", 0));
		detail.findViewById(R.id.custom_visit_list).performClick();
		Intent notes = next();
		assertEquals(VisitHistoryActivity.class.getName(), notes.getComponent().getClassName());
		assertEquals(1L, notes.getLongExtra("custom_id", 0));

		contacts.getChildAt(0).findViewById(R.id.customlinkman_del).performClick();
		confirm();
		assertTrue(Host.waitFor(() -> contacts.getCount() == 0, 5000));
		assertNull(server.store.first("contacts", "id", 1));
		assertEquals(0, Host.rows("select * from t_clients_contact where serverId = 1").size());

		detail.findViewById(R.id.custom_del).performClick();
		confirm();
		assertTrue(Host.waitFor(detail::isFinishing, 5000));
		assertNull(server.store.first("clients", "id", 1));
		assertEquals(0, Host.rows("select * from t_clients where serverId = 1").size());
	}
}
