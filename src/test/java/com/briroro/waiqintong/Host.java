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
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.activity.WelComeActivity;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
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
}
