package com.briroro.waiqintong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.activity.WelComeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	/** Runs the main looper until the condition holds; false if it did not within the time. */
	public static boolean until(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Logs in through the app as a user does (splash, login screen, fill in, click) and gives the
	 * screen it opens, the main screen. The background service that login starts waits for
	 * startServices().
	 */
	public static Activity login(String mobile, String pwd, String group) throws Exception {
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity login = nextActivity(10000);
		((EditText) login.findViewById(R.id.write_mobile_edittxt)).setText(mobile);
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText(pwd);
		((EditText) login.findViewById(R.id.write_group_edittxt)).setText(group);
		login.findViewById(R.id.login_btn).performClick();
		return nextActivity(20000);
	}

	/** The rows that a query of the app's database gives, each as column name to text. */
	public static List<Map<String, String>> rows(String sql, String... args) {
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

	/** Creates and starts each service that the app asked for. */
	public static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			ShadowRunningServices.running.add(cls.getName());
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
}
