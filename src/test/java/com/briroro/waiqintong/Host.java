package com.briroro.waiqintong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.activity.WelComeActivity;
import com.briroro.waiqintong.db.DatabaseHelper;
import com.briroro.waiqintong.db.DatabasesHelperManager;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.vo.ClientsVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import replacement.ReplacementServer;

/**
 * Plays Android's part under Robolectric: starts what the app asks to start (startActivity and
 * startService only record the intent there), runs the main looper while background work goes on,
 * and saves screenshots.
 */
public class Host {
	public static final String IMEI = "860000000000001";

	/** The device's IMEI, as a phone has one. */
	public static void setImei(String imei) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** Runs the main looper until the app starts an activity; creates it as Android would. */
	public static Activity nextActivity(long timeoutMs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return start(intent);
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** The rows that a query of the app's database gives, each as column name to text. */
	public static List<Map<String, String>> rowMaps(String sql, String... args) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("waiqintong", Context.MODE_PRIVATE, null);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i));
				}
				rows.add(row);
			}
		} finally {
			c.close();
			db.close();
		}
		return rows;
	}

	/** Creates and shows the activity that the intent names. */
	public static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Logs in through the app (splash, login screen, group demo) and gives the MainActivity it opens. */
	public static Activity login(String mobile, String pwd) throws Exception {
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity login = nextActivity(10000);
		((EditText) login.findViewById(R.id.write_mobile_edittxt)).setText(mobile);
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText(pwd);
		((EditText) login.findViewById(R.id.write_group_edittxt)).setText("demo");
		login.findViewById(R.id.login_btn).performClick();
		return nextActivity(20000);
	}

	/**
	 * Clicks a tab's radio button on MainActivity and creates the tab's activity, as the tab host
	 * does on a phone (under Robolectric a tab only holds its intent).
	 */
	public static Activity tab(Activity main, int radioId) throws Exception {
		main.findViewById(radioId).performClick();
		return start(shadowOf(shadowOf(((TabActivity) main).getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Hands the result that a finished activity set back to the activity that started it for a result. */
	public static void result(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and starts each service that the app asked for. */
	public static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			ShadowRunningServices.running().add(cls.getName());
		}
	}

	/** Saves what the activity shows as target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Logs in as a seeded account on a device with that IMEI; gives the next screen. */
	public static Activity login(String imei, String mobile, String pwd) throws Exception {
		setImei(imei);
		return login(mobile, pwd);
	}

	/** Runs the main looper while background work goes on, until the condition holds; false on timeout. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Taps the app's latest status-bar notification: starts the screen that its intent names. */
	public static Activity tapNotification() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(Briroro.MESSAGE_NOTICE_CODE - 1);
		return start(shadowOf(notification.contentIntent).getSavedIntent());
	}

	/** What another seeded terminal's app posts (its key and IMEI go first in param). */
	public static String postAs(String imei, String path, String moreParam) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("param", "{'key':'" + Global.KEY + "','imei':'" + imei + "'," + moreParam + "}");
		return new HttpPostService(Global.S2M_SERVER_PATH, RuntimeEnvironment.getApplication()).Post(path, form);
	}

	/** The last frame of that type that the server sent to the terminal, as the app's reader gets it (with "eof"). */
	public static String lastFrame(ReplacementServer server, long terminalId, String type) throws Exception {
		String last = null;
		for (String frame : server.push.takeSent(terminalId)) {
			last = type.equals(new JSONObject(frame.substring(0, frame.length() - 3)).optString("type")) ? frame : last;
		}
		return last;
	}

	/** The phone's position, as its GPS last reported it (what the location stand-in reads). */
	public static void setLocation(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Logs in as terminal 1 (13800000001) and opens the clients of an area from the apps tab: the
	 * areas screen, then its row for the area (1 东城区, 2 西城区); gives MyClientsActivity once its
	 * list is filled.
	 */
	public static Activity myClients(int area) throws Exception {
		setImei(IMEI);
		tab(login("13800000001", "111111"), R.id.radio_meassage).findViewById(R.id.custom_Layout).performClick();
		ListView areas = (ListView) nextActivity(5000).findViewById(R.id.client_list);
		if (!waitFor(() -> areas.getCount() > area, 10000)) {
			throw new AssertionError("no areas");
		}
		areas.performItemClick(areas.getChildAt(area), area, area);
		Activity clients = nextActivity(5000);
		ListView list = (ListView) clients.findViewById(R.id.client_list);
		if (!waitFor(() -> list.getAdapter() != null && list.getCount() > 1, 10000)) {
			throw new AssertionError("no clients");
		}
		return clients;
	}

	/** Taps the client's row in MyClientsActivity; gives the client's detail screen. */
	public static Activity clientDetail(Activity myClients, String name) throws Exception {
		ListView list = (ListView) myClients.findViewById(R.id.client_list);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (name.equals(((ClientsVO) list.getItemAtPosition(i)).getName())) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
				return nextActivity(5000);
			}
		}
		throw new AssertionError("no client " + name);
	}

	/** The rows the app's database gives for the query, each as its columns' text. */
	public static List<String[]> rows(String sql, String... args) {
		SQLiteDatabase db = DatabasesHelperManager.getHelper(DatabaseHelper.class, RuntimeEnvironment.getApplication())
				.getWritableDatabase();
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	/** Pulls a list down from its top with a finger and lets go, as pull-to-refresh wants. */
	public static void pullDown(View list) {
		float x = list.getWidth() / 2f;
		float step = 40 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 1 + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 1 + 8 * step, 0));
	}

	/**
	 * Logs in to the push channel as the phone with this IMEI does (an OAUTH frame), so that the
	 * server's pushes to that terminal come here; frames left waiting from before are dropped. Hand
	 * each frame that frames() gives to the CommandExecute method that TCPClientReadThread calls
	 * for its type.
	 */
	public static Pushes pushes(String imei) throws Exception {
		Pushes pushes = new Pushes(imei);
		pushes.frames(Integer.MAX_VALUE, 300);
		return pushes;
	}

	/** A push-channel login; see pushes(imei). */
	public static class Pushes implements java.io.Closeable {
		private final Socket socket;
		private final StringBuilder buffer = new StringBuilder();

		Pushes(String imei) throws Exception {
			socket = new Socket(Global.IP, Global.PORT);
			socket.getOutputStream().write(("{'body':'','len':'0','id':'0','to':'0','date':'0','type':'OAUTH','fm':'" + imei
					+ "'}eof").getBytes(StandardCharsets.UTF_8));
		}

		/** The frames sent since, cut as the app's reader cuts them, until count came or the time is up. */
		public List<String> frames(int count, long timeoutMs) throws Exception {
			List<String> frames = new ArrayList<String>();
			InputStream in = socket.getInputStream();
			byte[] bytes = new byte[8192];
			long end = System.currentTimeMillis() + timeoutMs;
			while (frames.size() < count && System.currentTimeMillis() < end) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				int n;
				try {
					n = in.read(bytes);
				} catch (java.net.SocketTimeoutException e) {
					break;
				}
				if (n < 0) {
					break;
				}
				buffer.append(new String(bytes, 0, n, StandardCharsets.UTF_8));
				for (int start, stop; frames.size() < count && (start = buffer.indexOf("{\"body\"")) > -1
						&& (stop = buffer.indexOf("}eof")) > start;) {
					frames.add(buffer.substring(start, stop + 4));
					buffer.delete(0, stop + 4);
				}
			}
			return frames;
		}

		@Override
		public void close() throws java.io.IOException {
			socket.close();
		}
	}
}
