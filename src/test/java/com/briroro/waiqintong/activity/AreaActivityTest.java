package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.ClientsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	@Test
	public void areasComeFromServerNarrowAndOpenTheirClients() throws Exception {
		Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage).findViewById(R.id.custom_Layout).performClick();
		Activity areas = Host.nextActivity(5000);
		ListView list = (ListView) areas.findViewById(R.id.client_list);
		// the list's first row is the pull-to-refresh header
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 3, 10000));
		assertEquals(2, Host.rows("select * from t_area").size());

		((EditText) areas.findViewById(R.id.contact_search)).setText("西");
		assertTrue(Host.waitFor(() -> list.getCount() == 2, 5000));
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Activity clients = Host.nextActivity(5000);
		ListView clientList = (ListView) clients.findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> clientList.getAdapter() != null && clientList.getCount() == 2, 10000));
		assertEquals("西单商场", ((ClientsVO) clientList.getItemAtPosition(1)).getName());
	}

	/** A refresh whose request fails keeps the areas loaded before, in the table and the list. */
	@Test
	public void failedRefreshKeepsTheLocalAreas() throws Exception {
		Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage).findViewById(R.id.custom_Layout).performClick();
		Activity areas = Host.nextActivity(5000);
		ListView list = (ListView) areas.findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 3, 10000));
		// an area row without its id makes the server fail the request, and no reply comes
		server.store.table("areas").get(0).remove("id");
		Object loaded = list.getAdapter();
		Host.pullDown(list);
		// the refresh ends with the list reloaded from the table
		assertTrue(Host.waitFor(() -> list.getAdapter() != loaded, 10000));
		assertEquals(2, Host.rows("select * from t_area").size());
		assertEquals(3, list.getCount());
	}
}
