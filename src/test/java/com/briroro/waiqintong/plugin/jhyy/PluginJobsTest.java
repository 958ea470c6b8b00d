package com.briroro.waiqintong.plugin.jhyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.activity.AppActivity;
import com.briroro.waiqintong.activity.ImageViewActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.activity.WelComeActivity;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.db.DatabaseHelper;
import com.briroro.waiqintong.plugin.jhyy.activity.AddCustomerActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CommentAddActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CommentListActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CustomListActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CustomerDetailsActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CustomerMarkActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkHelperActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkLogAddActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkLogAddBaseActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkLogDetailsActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkLogListActivity;
import com.briroro.waiqintong.plugin.jhyy.vo.CustomerVO;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;
import com.briroro.waiqintong.services.SendWorkLogThread;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.vo.ClientsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;

import replacement.PluginPaths;
import replacement.ReplacementServer;

/**
 * The business-helper plug-in's jobs, each from the apps tab of a logged-in terminal of company 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
	}

	/** Logs terminal 1 in through the app and gives the apps tab. */
	private AppActivity appsTab() throws Exception {
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity login = Host.nextActivity(10000);
		((EditText) login.findViewById(R.id.write_mobile_edittxt)).setText("13800000001");
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText("111111");
		((EditText) login.findViewById(R.id.write_group_edittxt)).setText("demo");
		login.findViewById(R.id.login_btn).performClick();
		Activity main = Host.nextActivity(20000);
		// MainActivity's first tab; its LocalActivityManager cannot start it under Robolectric, so
		// the host creates it.
		return (AppActivity) Host.start(new Intent(main, AppActivity.class));
	}

	/** The hub, opened from the apps tab. */
	private Activity hub() throws Exception {
		appsTab().findViewById(R.id.biz_helper_layout).performClick();
		return Host.nextActivity(5000);
	}

	/** The phone's position, as the platform gives it to the location client. */
	private static void located(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** How many items the list's adapter has (without its header and footer rows); -1 before it has one. */
	private static int items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? -1 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	private static Object item(ListView list, int index) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(index);
	}

	/** The shown row of an item; the list's header row comes first. */
	private static View row(ListView list, int index) throws Exception {
		assertTrue(Host.waitFor(() -> list.getChildCount() > index + 1 - list.getFirstVisiblePosition(), 5000));
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Taps an item, as the list reports it to its OnItemClickListener. */
	private static void tap(ListView list, int index) throws Exception {
		list.performItemClick(row(list, index), index + 1, index);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 25; y <= 405; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 405, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Picks an entry of the drop-down that a tap just opened. */
	private static void pick(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	/** Takes a photo with the camera from the screen's photo button; the camera hands back a 400×400 thumbnail. */
	private static void photo(Activity screen) {
		screen.findViewById(R.id.select_img).performClick();
		AlertDialog from = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(from).clickOnItem(0);
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap thumbnail = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(0xff3366cc);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
	}

	/** The server's clients as the app keeps them after its client sync (t_clients). */
	private void localClients() throws Exception {
		CustomDBService db = new CustomDBService(RuntimeEnvironment.getApplication());
		db.open();
		for (JSONObject c : server.store.table("clients")) {
			ClientsVO vo = new ClientsVO();
			vo.setName(c.getString("name"));
			vo.setAddress(c.getString("address"));
			vo.setServerId(c.getLong("id"));
			vo.setAreaId(c.getLong("areaId"));
			db.saveClients(vo);
		}
		db.close();
	}

	/** Rows of a table of the app's database. */
	private static long local(String table, String selection, String... args) {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		try {
			return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table, selection, args);
		} finally {
			helper.close();
		}
	}

	/** The hub opens from the apps tab for company 1; its tiles open their screens. */
	@Test
	public void helperHubOpensItsScreens() throws Exception {
		AppActivity apps = appsTab();
		View tile = apps.findViewById(R.id.biz_helper_layout);
		assertEquals(View.VISIBLE, tile.getVisibility());
		tile.performClick();
		Activity hub = Host.nextActivity(5000);
		assertTrue(hub instanceof WorkHelperActivity);
		hub.findViewById(R.id.work_log_Layout).performClick();
		assertEquals(WorkLogListActivity.class, Host.nextActivity(5000).getClass());
		hub.findViewById(R.id.customer_mark_Layout).performClick();
		assertEquals(CustomerMarkActivity.class, Host.nextActivity(5000).getClass());
		hub.findViewById(R.id.add_customer_Layout).performClick();
		assertEquals(CustomListActivity.class, Host.nextActivity(5000).getClass());
	}

	/** Stores: the list pages, refreshes and, after "load more", searches; a row opens its details; "New" opens the add screen. */
	@Test
	public void storesListSearchRefreshMore() throws Exception {
		for (int i = 2; i <= 11; i++) {
			server.store.insert("stores", new JSONObject().put("storename", "连锁药店" + i + "号").put("ismark", "N"));
		}
		hub().findViewById(R.id.add_customer_Layout).performClick();
		Activity stores = Host.nextActivity(5000);
		ListView list = (ListView) stores.findViewById(R.id.custom_list);
		assertTrue(Host.waitFor(() -> items(list) == 10, 10000));
		stores.findViewById(R.id.bt_load).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Host.waitFor(() -> items(list) == 11, 10000));
		assertEquals("连锁药店11号", ((CustomerVO) item(list, 10)).getStorename());
		pull(list);
		assertTrue(Host.waitFor(() -> items(list) == 10, 10000));
		stores.findViewById(R.id.bt_load).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Host.waitFor(() -> items(list) == 11, 10000));
		type(stores, R.id.name_edit, "东方");
		stores.findViewById(R.id.search_btn).performClick();
		assertTrue(Host.waitFor(() -> items(list) == 1 && "东方超市一店".equals(((CustomerVO) item(list, 0)).getStorename()), 10000));
		row(list, 0).performClick();
		Activity details = Host.nextActivity(5000);
		assertTrue(details instanceof CustomerDetailsActivity);
		assertEquals("东方超市一店", text(details, R.id.storename_text));
		assertEquals("未标注", text(details, R.id.ismark_text));
		stores.findViewById(R.id.titleSave).performClick();
		assertEquals(AddCustomerActivity.class, Host.nextActivity(5000).getClass());
	}

	/** Adding a store: it locates, refuses a missing field, then saves the store where it stands. */
	@Test
	public void addStoreLocatesAndSaves() throws Exception {
		hub().findViewById(R.id.add_customer_Layout).performClick();
		Activity stores = Host.nextActivity(5000);
		located(39.9087, 116.4345);
		stores.findViewById(R.id.titleSave).performClick();
		Activity add = Host.nextActivity(5000);
		assertTrue(Host.waitFor(() -> !text(add, R.id.markaddress_text).isEmpty(), 5000));
		type(add, R.id.storename_edit, "建国路药房");
		type(add, R.id.storeaddress_edit, "东城区建国路8号");
		type(add, R.id.contacts_edit, "孙店长");
		type(add, R.id.area_edit, "东城区");
		add.findViewById(R.id.storetype_text).performClick();
		pick(R.id.link_button);
		add.findViewById(R.id.titleSave).performClick();
		assertEquals("所填字段不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tel_edit, "13600000009");
		add.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(add::isFinishing, 10000));
		assertEquals("新建客户成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = server.store.first("stores", "storename", "建国路药房");
		assertEquals("连锁单店", saved.getString("storetype"));
		assertEquals("13600000009", saved.getString("tel"));
		assertEquals(39.9087, Double.parseDouble(saved.getString("latitude")), 1e-6);
		assertEquals("Y", saved.getString("ismark"));
	}

	/** Marking a store: searched in the store picker after "load more", picked (result code 10), located, then listed as marked. */
	@Test
	public void markStoreThenListsAsMarked() throws Exception {
		for (int i = 2; i <= 11; i++) {
			server.store.insert("stores", new JSONObject().put("storename", "连锁药店" + i + "号").put("ismark", "N"));
		}
		Activity hub = hub();
		located(39.9090, 116.4350);
		hub.findViewById(R.id.customer_mark_Layout).performClick();
		Activity mark = Host.nextActivity(5000);
		assertTrue(Host.waitFor(() -> !text(mark, R.id.markaddress_text).isEmpty(), 5000));
		mark.findViewById(R.id.customer_name_layout).performClick();
		Activity select = Host.nextActivity(5000);
		ListView list = (ListView) select.findViewById(R.id.custom_list);
		assertTrue(Host.waitFor(() -> items(list) == 10, 10000));
		select.findViewById(R.id.bt_load).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Host.waitFor(() -> items(list) == 11, 10000));
		type(select, R.id.name_edit, "东方");
		select.findViewById(R.id.search_btn).performClick();
		assertTrue(Host.waitFor(() -> items(list) == 1, 10000));
		tap(list, 0);
		assertTrue(select.isFinishing());
		Host.result(select, mark);
		assertEquals("东方超市一店", text(mark, R.id.storename_text));
		mark.findViewById(R.id.create_mark).performClick();
		assertTrue(Host.waitFor(() -> "新增标注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("116.435", server.store.first("stores", "id", 1).getString("longitude"));
		hub.findViewById(R.id.add_customer_Layout).performClick();
		Activity stores = Host.nextActivity(5000);
		ListView storeList = (ListView) stores.findViewById(R.id.custom_list);
		assertTrue(Host.waitFor(() -> items(storeList) == 10, 10000));
		assertEquals("已标注", ((TextView) row(storeList, 0).findViewById(R.id.is_mark)).getText().toString());
	}

	/** A tap on the store picker's "load more" row beside its button picks nothing and keeps the picker open. */
	@Test
	public void storePickerFooterRowPicksNothing() throws Exception {
		hub().findViewById(R.id.customer_mark_Layout).performClick();
		Host.nextActivity(5000).findViewById(R.id.customer_name_layout).performClick();
		Activity select = Host.nextActivity(5000);
		ListView list = (ListView) select.findViewById(R.id.custom_list);
		assertTrue(Host.waitFor(() -> items(list) == 1, 10000));
		int footer = list.getCount() - 1;
		list.performItemClick(row(list, footer - 1), footer, footer);
		assertTrue(!select.isFinishing());
		assertEquals(0, shadowOf(select).getResultCode());
	}

	/**
	 * Helper work logs: listed from the server, kept locally on pull-down, searched; detail, photo and comments (a new
	 * comment is listed when the comments screen comes back).
	 */
	@Test
	public void workLogsDetailPhotoAndComments() throws Exception {
		hub().findViewById(R.id.work_log_Layout).performClick();
		Activity logs = Host.nextActivity(5000);
		ListView list = (ListView) logs.findViewById(R.id.custom_list);
		assertTrue(Host.waitFor(() -> items(list) == 2, 10000));
		pull(list);
		assertTrue(Host.waitFor(() -> local("biz_jh_workLog", null) == 2, 10000));
		type(logs, R.id.name_edit, "西单");
		logs.findViewById(R.id.search_btn).performClick();
		assertTrue(Host.waitFor(() -> items(list) == 1, 10000));
		row(list, 0).performClick();
		Activity detail = Host.nextActivity(5000);
		assertTrue(detail instanceof WorkLogDetailsActivity);
		assertEquals("西单商场", text(detail, R.id.storename_text));
		assertEquals("乙品牌果汁", text(detail, R.id.goodsName_text));
		detail.findViewById(R.id.jhImg).performClick();
		Activity image = Host.nextActivity(5000);
		assertTrue(image instanceof ImageViewActivity);
		assertEquals("worklog-1.jpg", image.getIntent().getStringExtra("image_url"));
		detail.findViewById(R.id.titleSave).performClick();
		Intent toComments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), toComments.getComponent().getClassName());
		ActivityController<CommentListActivity> commentsScreen = Robolectric.buildActivity(CommentListActivity.class, toComments).setup();
		Activity comments = commentsScreen.get();
		ListView commentList = (ListView) comments.findViewById(R.id.goods_list);
		assertTrue(Host.waitFor(() -> items(commentList) == 1, 10000));
		assertEquals("李娜", ((TextView) row(commentList, 0).findViewById(R.id.createuser_text)).getText().toString());
		comments.findViewById(R.id.titleSave).performClick();
		Activity add = Host.nextActivity(5000);
		commentsScreen.pause().stop();
		assertTrue(add instanceof CommentAddActivity);
		type(add, R.id.comment_content_edit, "收到，下周复查");
		add.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(add::isFinishing, 10000));
		// back on the comments screen, which reloads the kept comments as it resumes
		commentsScreen.restart().resume();
		assertTrue(Host.waitFor(() -> items(commentList) == 2, 10000));
		assertEquals("收到，下周复查", ((TextView) row(commentList, 1).findViewById(R.id.content_text)).getText().toString());
		assertTrue(Host.waitFor(() -> local("biz_jh_comment", "workLogID=?", "1") == 2, 10000));
		assertEquals("收到，下周复查", server.store.find("logcomments", "workDiaryId", 1).get(1).getString("content"));
	}

	/**
	 * A new helper work log: step 1 (client, type, level, collaborators, photo; saved), then step 2's rows and photo (a
	 * shown row with an empty field is refused); the list opened after the save, and the one after it, show the new log.
	 */
	@Test
	public void newWorkLogInTwoSteps() throws Exception {
		Activity hub = hub();
		localClients();
		hub.findViewById(R.id.work_log_Layout).performClick();
		Activity logs = Host.nextActivity(5000);
		ListView list = (ListView) logs.findViewById(R.id.custom_list);
		assertTrue(Host.waitFor(() -> items(list) == 2, 10000));
		pull(list);
		assertTrue(Host.waitFor(() -> local("biz_jh_workLog", null) == 2, 10000));
		logs.findViewById(R.id.titleSave).performClick();
		Activity base = Host.nextActivity(5000);
		assertTrue(base instanceof WorkLogAddBaseActivity);
		base.findViewById(R.id.select_customer_layout).performClick();
		Activity clients = Host.nextActivity(5000);
		ListView clientList = (ListView) clients.findViewById(R.id.client_list);
		assertTrue(Host.waitFor(() -> items(clientList) == 2, 10000));
		tap(clientList, 0);
		Host.result(clients, base);
		assertEquals("东方超市", text(base, R.id.storename_text));
		base.findViewById(R.id.type_radio_is).performClick();
		base.findViewById(R.id.b_radio).performClick();
		type(base, R.id.collaborative, "李娜");
		photo(base);
		base.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		JSONObject baseLog = server.store.find("workdiaries", "collaborative", "李娜").get(1);
		assertEquals(1, baseLog.getLong("clientInfoId"));
		assertEquals("B", baseLog.getString("focuslevel"));
		assertEquals("on", baseLog.getString("type"));
		assertTrue(server.store.first("files", "name", baseLog.getString("filerpath")) != null);

		base.findViewById(R.id.next_img_btn).performClick();
		Activity step2 = Host.nextActivity(5000);
		assertTrue(step2 instanceof WorkLogAddActivity);
		choose(step2, 1, 0);
		assertEquals("甲品牌矿泉水", text(step2, R.id.goods_label));
		fillRow(step2);
		step2.findViewById(R.id.display_text).performClick();
		pick(R.id.checkout_button);
		photo(step2);
		// a shown row with an empty field is refused: row 0's price, then a second specification's row
		type(step2, R.id.price, "");
		step2.findViewById(R.id.titleSave).performClick();
		assertEquals("销售价格不能为空", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.price, "28");
		specify(step2, 0, 1);
		type(step2, R.id.channel1, "总代");
		step2.findViewById(R.id.titleSave).performClick();
		assertEquals("本周进货量不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(step2.isFinishing());
		assertEquals(null, server.store.first("workdiaries", "number", "N100"));
		specify(step2, 1);
		step2.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(step2::isFinishing, 10000));
		assertEquals("日志上传成功", ShadowToast.getTextOfLatestToast());
		JSONObject log = server.store.first("workdiaries", "number", "N100");
		assertEquals("2", log.getString("specificationId"));
		assertEquals("1", log.getString("goodsId"));
		assertEquals("收银台区域", log.getString("display"));
		assertEquals("48", log.getString("stock"));
		assertTrue(server.store.first("files", "name", log.getString("filerpath")) != null);
		// the list opened after the save clears the kept logs as it reloads, so the one opened next fetches them again
		for (int open = 0; open < 2; open++) {
			hub.findViewById(R.id.work_log_Layout).performClick();
			ListView again = (ListView) Host.nextActivity(5000).findViewById(R.id.custom_list);
			assertTrue(Host.waitFor(() -> items(again) == 4, 10000));
		}
	}

	/** Picks a specification and the goods of the row in their selection screens. */
	private static void choose(Activity step2, int specification, int good) throws Exception {
		specify(step2, specification);
		step2.findViewById(R.id.goods_layout).performClick();
		Activity goods = Host.nextActivity(5000);
		ListView goodsList = (ListView) goods.findViewById(R.id.goods_list);
		assertTrue(Host.waitFor(() -> items(goodsList) == 2, 10000));
		tap(goodsList, good);
		Host.result(goods, step2);
	}

	/** Picks the specifications in their selection screen; step 2 shows a row for each. */
	private static void specify(Activity step2, int... specifications) throws Exception {
		step2.findViewById(R.id.specification_layout).performClick();
		Activity specs = Host.nextActivity(5000);
		ListView specList = (ListView) specs.findViewById(R.id.goods_list);
		assertTrue(Host.waitFor(() -> items(specList) == 2, 10000));
		for (int specification : specifications) {
			tap(specList, specification);
		}
		specs.findViewById(R.id.titleSave).performClick();
		Host.result(specs, step2);
	}

	private static void fillRow(Activity step2) {
		type(step2, R.id.channel, "总代");
		type(step2, R.id.stock, "48");
		type(step2, R.id.purchasePrice, "20.5");
		type(step2, R.id.price, "28");
		type(step2, R.id.inventory, "16");
		type(step2, R.id.number, "N100");
		type(step2, R.id.jpms, "甲品牌买赠");
		type(step2, R.id.surface, "4");
		type(step2, R.id.layout, "3");
		type(step2, R.id.other, "新进货架");
	}

	/**
	 * Step 2's save while the plug-in service is down: the log is kept in Settings, and SendWorkLogThread sends it later;
	 * a second save sends its row once.
	 */
	@Test
	public void failedWorkLogIsKeptAndSentLater() throws Exception {
		WorkLogVO fromStep1 = new WorkLogVO();
		fromStep1.setServiceId(2L);
		fromStep1.setStorename("北方便利店");
		fromStep1.setType("off");
		fromStep1.setFocuslevel("C");
		fromStep1.setCollaborative("王强");
		fromStep1.setImgPath("");
		Activity step2 = Host.start(new Intent(RuntimeEnvironment.getApplication(), WorkLogAddActivity.class)
				.putExtra("workLog", fromStep1));
		choose(step2, 0, 1);
		fillRow(step2);
		step2.findViewById(R.id.display_text).performClick();
		pick(R.id.category_button);
		photo(step2);
		PluginPaths.setServiceDown(server, true);
		step2.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(() -> "日志已保存，网络正常时会自动上传".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(step2.isFinishing());
		assertTrue(Settings.getWorkLog().contains("'clientInfoId':'2'"));
		assertEquals(null, server.store.first("workdiaries", "number", "N100"));

		PluginPaths.setServiceDown(server, false);
		new SendWorkLogThread(step2, new HttpPostService(Global.S2M_SERVER_PATH, step2), Settings.getWorkLog()).run();
		JSONObject log = server.store.first("workdiaries", "number", "N100");
		assertEquals(2, log.getLong("clientInfoId"));
		assertEquals("品类货架", log.getString("display"));
		assertEquals("", Settings.getWorkLog());

		// saved again on the screen that stayed open, the log goes with its photo
		step2.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(step2::isFinishing, 10000));
		List<JSONObject> logs = server.store.find("workdiaries", "number", "N100");
		assertEquals(2, logs.size());
		assertTrue(server.store.first("files", "name", logs.get(logs.size() - 1).getString("filerpath")) != null);
	}
}
