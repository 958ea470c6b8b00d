package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.ClientsVO;

import java.nio.charset.StandardCharsets;
import java.util.List;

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
public class WriteVisitActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	/** From the apps tab: visit plans, then the title's add button; gives WriteVisitActivity. */
	private static Activity writeVisit(Activity apps) throws Exception {
		apps.findViewById(R.id.visit_Layout).performClick();
		Host.nextActivity(5000).findViewById(R.id.titleSave).performClick();
		return Host.nextActivity(5000);
	}

	/** Writes the plan's text and goes on to the clients; gives ClientsSelectActivity. */
	private static Activity next(Activity write, String text) throws Exception {
		((EditText) write.findViewById(R.id.visit_content_edit)).setText(text);
		write.findViewById(R.id.titleSave).performClick();
		return Host.nextActivity(5000);
	}

	private JSONObject newestPlan() {
		List<JSONObject> plans = server.store.table("visits");
		return plans.get(plans.size() - 1);
	}

	private static void check(ListView list, String name) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (name.equals(((ClientsVO) list.getItemAtPosition(i)).getName())) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
			}
		}
	}

	@Test
	public void newPlanIsStoredAndGoesToTheHandler() throws Exception {
		Activity write = writeVisit(Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage));
		Activity select = next(write, "走访超市了解补货需求");
		ListView list = (ListView) select.findViewById(R.id.client_list);
		// no clients on the phone yet: pull them from the server
		Host.pullDown(list);
		assertTrue(Host.waitFor(() -> list.getCount() == 3, 10000));
		check(list, "东方超市");
		check(list, "北方便利店");
		Host.Pushes handler = Host.pushes("860000000000002");
		select.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(select::isFinishing, 10000));
		assertTrue(Host.waitFor(write::isFinishing, 2000));

		JSONObject plan = newestPlan();
		String[] ids = plan.getString("customIds").split(",");
		java.util.Arrays.sort(ids);
		assertEquals("[1, 2]", java.util.Arrays.toString(ids));
		assertEquals("走访超市了解补货需求", new String(Base64.decode(plan.getString("remark"), 0), StandardCharsets.UTF_8));
		String[] visit = Host.rows("select serverid_id, status, visit_type, handler_name from t_visit").get(0);
		assertEquals(String.valueOf(plan.getLong("id")), visit[0]);
		assertEquals("0", visit[1]);
		assertEquals("1", visit[2]);
		assertEquals("李娜", visit[3]);
		assertEquals(2, Host.rows("select * from t_visit_poi where visit_id = ?", visit[0]).size());

		List<String> frames = handler.frames(1, 3000);
		handler.close();
		JSONObject frame = new JSONObject(frames.get(0));
		assertEquals("PLAN_HANDLER", frame.getString("type"));
		assertEquals(plan.getLong("id"), frame.getLong("id"));
		assertEquals("张伟", frame.getJSONObject("body").getString("create_user"));
	}

	@Test
	public void backOffersADraftThatSendsItsClientsOnce() throws Exception {
		Activity apps = Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage);
		Activity write = writeVisit(apps);
		Activity select = next(write, "回访东方超市的赵经理");
		ListView list = (ListView) select.findViewById(R.id.client_list);
		Host.pullDown(list);
		assertTrue(Host.waitFor(() -> list.getCount() == 3, 10000));
		check(list, "东方超市");
		select.findViewById(R.id.titleBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> "已保存到草稿箱".equals(ShadowToast.getTextOfLatestToast()), 2000));
		assertTrue(select.isFinishing());
		assertTrue(Host.waitFor(write::isFinishing, 2000));
		assertEquals("1,", Host.rows("select selectid from t_draft_visit").get(0)[0]);

		// the drafts' visit list reopens it with its client checked
		assertEquals("1", sendDraft(3).getString("customIds"));
		assertEquals(1, Host.rows("select * from t_visit_poi").size());
		assertEquals(0, Host.rows("select * from t_draft_visit").size());
		assertEquals(0, Host.rows("select * from t_cache").size());
	}

	/** A draft that picked client 12 reopens with client 2 left unpicked. */
	@Test
	public void draftOfClient12DoesNotPickClient2() throws Exception {
		server.store.insert("clients", new JSONObject().put("id", 12).put("areaId", 1).put("name", "南方超市")
				.put("namePinyin", "nanfangchaoshi").put("createtime", "2026-12-03 09:00:00"));
		Activity write = writeVisit(Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage));
		Activity select = next(write, "回访南方超市的孙经理");
		ListView list = (ListView) select.findViewById(R.id.client_list);
		Host.pullDown(list);
		assertTrue(Host.waitFor(() -> list.getCount() == 4, 10000));
		check(list, "南方超市");
		select.findViewById(R.id.titleBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(select::isFinishing, 2000));
		assertEquals("12,", Host.rows("select selectid from t_draft_visit").get(0)[0]);
		assertEquals("12", sendDraft(4).getString("customIds"));
	}

	/** Reopens the kept visit draft from the drafts list, its picker listing that many clients, and saves it; gives the plan the server got. */
	private JSONObject sendDraft(int clients) throws Exception {
		ListView drafts = (ListView) Host.start(new Intent(RuntimeEnvironment.getApplication(), DraftDetailActivity.class)
				.putExtra("type", 3)).findViewById(R.id.draft_lsit);
		assertTrue(Host.waitFor(() -> drafts.getAdapter() != null && drafts.getCount() == 1, 5000));
		drafts.performItemClick(drafts.getChildAt(0), 0, 0);
		Activity reopened = Host.nextActivity(5000);
		ListView again = (ListView) reopened.findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> again.getAdapter() != null && again.getCount() == clients, 5000));
		reopened.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(reopened::isFinishing, 10000));
		return newestPlan();
	}

	@Test
	public void shortTextIsRefusedAndAPlanWaitsWhenTheServerIsAway() throws Exception {
		Activity apps = Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage);
		// the clients are on the phone from an earlier look at the area
		apps.findViewById(R.id.custom_Layout).performClick();
		ListView areas = (ListView) Host.nextActivity(5000).findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> areas.getCount() == 3, 10000));
		areas.performItemClick(areas.getChildAt(1), 1, 1);
		ListView clients = (ListView) Host.nextActivity(5000).findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> clients.getAdapter() != null && clients.getCount() == 3, 10000));

		Activity write = writeVisit(apps);
		((EditText) write.findViewById(R.id.visit_content_edit)).setText("去超市");
		write.findViewById(R.id.titleSave).performClick();
		assertEquals("内容字数须多于5个字", ShadowToast.getTextOfLatestToast());

		String server = Global.S2M_SERVER_PATH;
		Global.S2M_SERVER_PATH = "http://server.vendor.example:9/stom/";
		try {
			Activity select = next(write, "去东方超市盘点库存");
			ListView list = (ListView) select.findViewById(R.id.client_list);
			assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 3, 5000));
			check(list, "东方超市");
			select.findViewById(R.id.titleSave).performClick();
			assertTrue(Host.waitFor(select::isFinishing, 10000));
		} finally {
			Global.S2M_SERVER_PATH = server;
		}
		assertEquals("网络不可用，数据已暂存到本地缓存", ShadowToast.getTextOfLatestToast());
		String[] cached = Host.rows("select url, param from t_cache").get(0);
		assertEquals("service/visit/submitbasevisit", cached[0]);
		assertTrue(cached[1].contains("{||}customIds{||}:{||}1{||}"));
		assertEquals(0, Host.rows("select * from t_visit").size());
	}
}
