package com.briroro.waiqintong.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.activity.*;
import com.briroro.waiqintong.overlay.PoiOverLay;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import replacement.ReplacementServer;

/**
 * Colleagues' positions: the list with distances, the map of all, a colleague's track. The phone
 * stands at customer 1; the seed has positions of 李娜 (three on 2026-12-10) and 王强 (one).
 */
@RunWith(RobolectricTestRunner.class)
public class LocusTest {
	private Activity locus;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Host.setLocation(39.9087, 116.4345);
		Activity apps = Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage);
		apps.findViewById(R.id.location_search_Layout).performClick();
		locus = Host.nextActivity(5000);
		list = locus.findViewById(R.id.locus_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
	}

	/** The text of a view in list row i (row 0 is the pull-to-refresh header). */
	private String text(int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private void pull(float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void colleaguesListedWithDistanceRefreshedAndOpened() throws Exception {
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("李娜", text(2, R.id.message_type_name_view));
		// 王强's phone sends a new position; pulling the list down shows it, each with its distance
		// from this phone (the first load may come before the phone's first fix).
		String sent = "{'imei':'860000000000003','key':'YOUR_SERVICE_KEY','data':[{'local_type':'61','address':'东城区建国路2号',"
				+ "'lng':116.4345,'lat':39.909,'accuracy':20.0,'createtime':'2026-12-11 08:00:00'}]}";
		HttpURLConnection post = (HttpURLConnection) new URL("http://server.vendor.example/stom/service/mobilelocus/uploadLocus").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("param=" + URLEncoder.encode(sent, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
		pull(400);
		assertTrue(Host.waitFor(() -> "东城区建国路2号".equals(text(3, R.id.message_content_view)), 10000));
		assertEquals("0.03km", text(3, R.id.message_distance_view));
		assertEquals("1.46km", text(2, R.id.message_distance_view));
		assertEquals("0km", text(4, R.id.message_distance_view));
		list.performItemClick(null, 2, 2);
		Activity track = Host.nextActivity(5000);
		assertEquals(SearchLocusActivity.class, track.getClass());
		assertEquals(2, track.getIntent().getLongExtra("terminal_id", 0));
		locus.findViewById(R.id.titleSave).performClick();
		assertEquals(LocusMapViewAllActivity.class, Host.nextActivity(5000).getClass());
	}

	/**
	 * The map's list button lists the colleagues; tapped after the phone is turned, while they load
	 * again, it shows nothing.
	 */
	@Test
	public void allColleaguesOnTheMapWithListPopup() throws Exception {
		locus.findViewById(R.id.titleSave).performClick();
		ActivityController<LocusMapViewAllActivity> screen = Robolectric.buildActivity(LocusMapViewAllActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		assertTrue(Host.waitFor(() -> !((MapView) screen.get().findViewById(R.id.locusmapview)).getOverlays().isEmpty(), 5000));
		// the turned screen's load is held back until its list button has been tapped
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity map = screen.recreate().get();
		map.findViewById(R.id.titleSave).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.locusmapview)).getOverlays();
		assertTrue(Host.waitFor(() -> !overlays.isEmpty(), 5000));
		assertEquals(2, ((ItemizedOverlay<?>) overlays.get(0)).size());
		map.findViewById(R.id.titleSave).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView names = popup.getContentView().findViewById(R.id.lvGroup);
		assertEquals(2, names.getAdapter().getCount());
		names.performItemClick(null, 1, 1);
		assertEquals("强子", ((TextView) map.findViewById(R.id.poi_name)).getText().toString());
		assertEquals("西城区西单北大街120号", ((TextView) map.findViewById(R.id.poi_now)).getText().toString());
		assertTrue(!popup.isShowing());
	}

	@Test
	public void trackOfAColleague() throws Exception {
		list.performItemClick(null, 2, 2);
		Activity track = Host.nextActivity(5000);
		List<Overlay> overlays = ((MapView) track.findViewById(R.id.location_mapview)).getOverlays();
		assertEquals(1, overlays.size());
		assertEquals("东城区东单北大街6号", ((TextView) track.findViewById(R.id.poi_now)).getText().toString());
		track.findViewById(R.id.mapSearchBtn).performClick();
		View range = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) range.findViewById(R.id.starttimeEdit)).setText("2026-12-10 00:00:00");
		((EditText) range.findViewById(R.id.endtimeEdit)).setText("2026-12-10 10:30:00");
		range.findViewById(R.id.searchBtn).performClick();
		assertTrue(Host.waitFor(() -> overlays.size() == 4, 10000));
		assertEquals(PoiOverLay.class, overlays.get(0).getClass());
		assertEquals(PoiOverLay.class, overlays.get(1).getClass());
		assertTrue(overlays.get(2) instanceof GraphicsOverlay);
		assertEquals(2, ((ItemizedOverlay<?>) overlays.get(3)).size());
	}

	/** A day picked for a start time that the user cut down to a date keeps the date alone. */
	@Test
	public void dayPickedForAStartWithoutTime() throws Exception {
		list.performItemClick(null, 2, 2);
		Activity track = Host.nextActivity(5000);
		track.findViewById(R.id.mapSearchBtn).performClick();
		View range = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText start = range.findViewById(R.id.starttimeEdit);
		start.setText("2026-12-10");
		range.findViewById(R.id.sdayBtn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-12-09", start.getText().toString());
	}
}
