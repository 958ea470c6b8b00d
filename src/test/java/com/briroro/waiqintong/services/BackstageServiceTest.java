package com.briroro.waiqintong.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.vo.CacheVO;
import com.briroro.waiqintong.vo.TerminalLocusVO;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/** The background service that login starts (jobs 1, 7 and 13 of the message area). */
@RunWith(RobolectricTestRunner.class)
public class BackstageServiceTest {
	private ReplacementServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void opensThePushChannelAndServesItsBroadcasts() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.4345);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));

		// name 1 writes the frame it is given, as TestActivity sends one
		app.sendBroadcast(new Intent("send_message_to_server").putExtra("name", 1).putExtra("value",
				"{'body':'工作日志ID','len':'0','id':'0','to':'2','date':'0','type':'WORKLOG_REQ','fm':'1'}eof"));
		assertTrue(Host.waitFor(() -> received("WORKLOG_REQ") != null, 10000));
		assertEquals("工作日志ID", received("WORKLOG_REQ").getString("body"));

		// an ASYNC_LOCATION push (name 3) is answered with its session id and a fix
		server.push.send(1, "ASYNC_LOCATION", "session-42");
		assertTrue(Host.waitFor(() -> !server.store.find("asynclocations", "sessionid", "session-42").isEmpty(), 10000));
		JSONObject answer = server.store.first("asynclocations", "sessionid", "session-42");
		assertEquals(1, answer.getLong("terminal_id"));
		assertEquals(39.9087, answer.getDouble("lat"), 1e-9);
		assertEquals(116.4345, answer.getDouble("lng"), 1e-9);
		assertTrue(server.push.acked.isEmpty());
	}

	@Test
	public void terminalLoaderStoresTheServerIdWhileNoneIsStored() throws Exception {
		Host.login("13800000001", "111111");
		// a phone that kept no server id from its login
		Settings.setTerminalServerID(-1L);
		Settings.setTerminalTopimage("");
		Host.startServices();
		assertTrue(Host.waitFor(() -> Settings.getTerminalServerID() == 1L && "1.png".equals(Settings.getTerminalTopimg()), 10000));
	}

	@Test
	public void sendsWhatWaitsOfflineWhenItStarts() throws Exception {
		Host.login("13800000001", "111111");
		// a work log that could not be sent, kept as WriteWorklogActivity keeps it
		String content = Base64Util.encode("拜访了三家客户".getBytes());
		String param = "{'key':'YOUR_SERVICE_KEY','imei':'" + Host.IMEI + "','type':'Z','content':'" + content + "'}";
		String kept = "{'setContent':'" + content + "','setType':'Z','setCreatetime':'2026-12-12 18:00:00'}";
		DBService db = new DBService(app);
		db.open();
		db.findCache().close();
		db.saveCache(new CacheVO(param.replace("'", "{||}"), "service/worklog/submitbaseworklog", kept.replace("'", "{||}")));
		// and a visit plan of clients 1 and 2 whose names came as one, the second client's being empty
		String plan = "{'key':'YOUR_SERVICE_KEY','imei':'" + Host.IMEI + "','starttime':'2026-12-13 09:00:00',"
				+ "'endtime':'2026-12-13 18:00:00','customIds':'1,2','remark':'" + content + "'}";
		String planKept = "{'setContent':'" + content + "','setOverTime':'2026-12-13 18:00:00',"
				+ "'setStartTime':'2026-12-13 09:00:00','selectid':'1,2','selectname':'东方超市,'}";
		db.saveCache(new CacheVO(plan.replace("'", "{||}"), "service/visit/submitbasevisit", planKept.replace("'", "{||}")));
		// two positions kept as TimePointLocusThread keeps those whose upload failed
		for (int i = 0; i < 2; i++) {
			TerminalLocusVO locus = new TerminalLocusVO();
			locus.setAddress("朝阳区望京街10号");
			locus.setLng(116.47 + i);
			locus.setCreatetime("2026-12-12 17:0" + i + ":00");
			db.saveTerminalLocus(locus);
		}
		db.close();
		// and a plug-in work log kept as WorkLogAddActivity keeps it
		Settings.setWorkLog("{'imei':'" + Host.IMEI + "','clientInfoId':'1','focuslevel':'A','collaborative':'',"
				+ "'type':'on','other':'','dispaly1':'收银台区域','list':[{'goodsId':'1','number':'12'}]}");

		Host.startServices();
		assertTrue(Host.waitFor(() -> Host.rowMaps("select * from t_cache").isEmpty(), 10000));
		assertTrue(Host.waitFor(() -> !BackstageService.tempmark, 10000));
		assertEquals(1, server.store.find("visits", "remark", content).size());
		JSONObject sent = server.store.table("worklogs").get(0);
		assertEquals(content, sent.getString("content"));
		List<Map<String, String>> logs = Host.rowMaps("select * from t_work_log");
		assertEquals(1, logs.size());
		assertEquals(content, logs.get(0).get("content"));
		assertEquals("Z", logs.get(0).get("type"));
		assertEquals(sent.get("id").toString(), logs.get(0).get("server_id"));
		Map<String, String> message = Host.rowMaps("select * from t_worklog_message").get(0);
		assertEquals("WORKLOG_REQ", message.get("msg_type"));
		assertEquals("G", message.get("view_status"));
		assertEquals("1", message.get("user_id"));
		assertEquals("张伟", message.get("user_name"));
		assertTrue(Host.waitFor(() -> Settings.getWorkLog().isEmpty(), 10000));
		List<JSONObject> diaries = server.store.table("workdiaries");
		assertEquals("1", diaries.get(diaries.size() - 1).getString("clientInfoId"));
		assertTrue(Host.waitFor(() -> Host.rowMaps("select * from t_terminal_locus").isEmpty(), 10000));
		List<JSONObject> positions = server.store.find("locus", "address", "朝阳区望京街10号");
		assertEquals(2, positions.size());
		assertEquals(117.47, positions.get(1).getDouble("lng"), 1e-9);
		assertEquals("2026-12-12 17:01:00", positions.get(1).getString("time"));
	}

	private JSONObject received(String type) {
		synchronized (server.push) {
			for (JSONObject frame : server.push.received) {
				if (frame.optString("type").equals(type)) {
					return frame;
				}
			}
		}
		return null;
	}
}
