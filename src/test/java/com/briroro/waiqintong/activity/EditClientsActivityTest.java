package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briroro.waiqintong.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EditClientsActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
	}

	@Test
	public void editedClientIsUpdatedWithItsNewPosition() throws Exception {
		Activity detail = Host.clientDetail(Host.myClients(1), "东方超市");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9151);
		fix.setLongitude(116.4402);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		detail.findViewById(R.id.custom_edit).performClick();
		Activity edit = Host.nextActivity(5000);
		// it asks whether to locate now; the user edits first and locates with the button
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("13900000001", ((EditText) edit.findViewById(R.id.telphone_edit)).getText().toString());
		((EditText) edit.findViewById(R.id.clients_name_edit)).setText("东方超市总店");
		edit.findViewById(R.id.address_btn).performClick();
		assertTrue(Host.waitFor(() -> ((TextView) edit.findViewById(R.id.address_text)).getText().toString().startsWith("39.9151"), 5000));
		edit.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(edit::isFinishing, 10000));

		JSONObject client = server.store.first("clients", "id", 1);
		assertEquals("东方超市总店", client.getString("name"));
		assertEquals(39.9151, client.getDouble("lat"), 1e-9);
		assertEquals(116.4402, client.getDouble("lng"), 1e-9);
		String[] row = Host.rows("select name, namePy, telphone from t_clients where serverId = 1").get(0);
		assertEquals("东方超市总店", row[0]);
		assertEquals("dongfangchaoshizongdian", row[1]);
		assertEquals("13900000001", row[2]);
	}
}
