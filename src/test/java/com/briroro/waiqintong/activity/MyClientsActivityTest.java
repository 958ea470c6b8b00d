package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.ClientsVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MyClientsActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	private void addClient(String name, String pinyin) throws Exception {
		server.store.insert("clients", new JSONObject().put("areaId", 1).put("name", name).put("namePinyin", pinyin)
				.put("createtime", "2026-12-04 09:00:00"));
	}

	@Test
	public void areaClientsLoadIndexRefreshSearchAndOpen() throws Exception {
		Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage).findViewById(R.id.custom_Layout).performClick();
		Activity areas = Host.nextActivity(5000);
		ListView areaList = (ListView) areas.findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> areaList.getCount() == 3, 10000));
		areaList.performItemClick(areaList.getChildAt(1), 1, 1);
		Activity clients = Host.nextActivity(5000);
		ListView list = (ListView) clients.findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 3, 10000));
		assertEquals(2, Host.rows("select * from t_clients where areaId = 1").size());
		assertEquals("赵经理", Host.rows("select contactName from t_clients_contact where clientsId = 1").get(0)[0]);

		for (int i = 10; i < 30; i++) {
			addClient("开心超市" + i, "kaixinchaoshi" + i);
		}
		addClient("南方超市", "nanfangchaoshi");
		Host.pullDown(list);
		assertTrue(Host.waitFor(() -> list.getCount() == 24, 10000));
		assertEquals(1, Host.rows("select * from t_clients where name = '南方超市' and areaId = 1").size());

		// after the refresh, the side bar's K jumps past 北方便利店 and 东方超市 to the first 开心超市
		View bar = clients.findViewById(R.id.sideBar);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 11.5f / 27, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, bar.getHeight() * 11.5f / 27, 0));
		assertTrue(Host.waitFor(() -> list.getFirstVisiblePosition() == 3, 2000));

		((EditText) clients.findViewById(R.id.contact_search)).setText("北");
		assertTrue(Host.waitFor(() -> list.getCount() == 2, 5000));
		list.getChildAt(1).performClick();
		Activity detail = Host.nextActivity(5000);
		assertEquals(ClientsContactActivity.class, detail.getClass());
		assertEquals("北方便利店", ((ClientsVO) detail.getIntent().getSerializableExtra("clients")).getName());

		clients.findViewById(R.id.titleSave).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(AddClientsActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
