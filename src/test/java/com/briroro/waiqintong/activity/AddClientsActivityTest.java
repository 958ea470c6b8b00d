package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AddClientsActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
	}

	@Test
	public void locatedClientIsSavedAndListedBackInTheArea() throws Exception {
		Activity clients = Host.myClients(1);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9288);
		fix.setLongitude(116.4166);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		clients.findViewById(R.id.titleSave).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity add = Host.nextActivity(5000);
		assertTrue(Host.waitFor(() -> ((TextView) add.findViewById(R.id.address_text)).getText().length() > 0, 5000));

		EditText name = (EditText) add.findViewById(R.id.clients_name_edit);
		name.setText("华联:超市");
		((EditText) add.findViewById(R.id.telphone_edit)).setText("13900000009");
		add.findViewById(R.id.titleSave).performClick();
		assertEquals("内容包含不允许的关键字：:", ShadowToast.getTextOfLatestToast());

		name.setText("华联超市");
		add.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(add::isFinishing, 10000));
		JSONObject saved = server.store.first("clients", "name", "华联超市");
		assertEquals(39.9288, saved.getDouble("lat"), 1e-9);
		assertEquals(116.4166, saved.getDouble("lng"), 1e-9);
		assertEquals("13900000009", saved.getString("telphone"));
		assertEquals("hualianchaoshi", Host.rows("select namePy from t_clients where name = '华联超市' and areaId = 1").get(0)[0]);

		ListView list = (ListView) clients.findViewById(R.id.client_list);
		Host.pullDown(list);
		assertTrue(Host.waitFor(() -> list.getCount() == 4, 10000));
		assertEquals(1, Host.rows("select * from t_clients where name = '华联超市'").size());
		assertNull(server.store.first("clients", "name", "华联:超市"));
	}
}
