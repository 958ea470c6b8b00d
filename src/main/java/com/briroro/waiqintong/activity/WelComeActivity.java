/*
 * Splash screen that records the device IMEI and settings, resets the logged-in flag, and then
 * either runs an automatic login or goes straight to routing. With auto-login, asyncLoginCallback
 * posts the stored credentials, stores terminal data from an accepted reply, and then chains into
 * asyncRequestCallback. Without auto-login, asyncRequestCallback runs directly.
 * asyncRequestCallback waits three seconds, opens MainActivity when Settings says the user is
 * logged in (starting BackstageService if it is not running) or LoginActivity otherwise, and
 * finishes this screen. While the login is pending, LoginThread and mHandler animate a row of dots
 * in progressTv until a success or failure message clears isfalg.
 */
package com.briroro.waiqintong.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.services.BackstageService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WelComeActivity extends Activity {
	public static final int EVENT = 0;
	public static final String ACTION_NAME = "com.briroro.waiqintong.Welcome";
	private ActivityManager myManager;
	private HttpPostService httpPostService = null;
	private ProgressDialog progressDialog;
	private RelativeLayout welco_layout;
	private TelephonyManager tm;

	private String submitResult;

	private LoginThread loginThread;
	/**
	 * Keeps LoginThread looping; mHandler sets it to false on loginSuccess or loginFiled, which
	 * ends the dot animation.
	 */
	private boolean isfalg = true;
	private TextView stateTv;
	private TextView progressTv;

	/**
	 * Six dot strings indexed by the counter LoginThread sends, so the valid indexes are 0 to 5.
	 */
	private String[] strDog = { ".", "..", "...", "....", ".....", "......" };
	private final static int loginning = 1;
	private final static int loginFiled = 2;
	private final static int loginSuccess = 3;
	private final static int loginProgress = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Settings.setSettings(WelComeActivity.this);

		Global.setSettingIMEI(tm.getDeviceId());
		myManager = (ActivityManager) WelComeActivity.this
				.getSystemService(Context.ACTIVITY_SERVICE);

		findView();

		welco_layout = (RelativeLayout) findViewById(R.id.welco);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);

		// Company "33" gets its own welcome background. Any exception here, such as a null company
		// ID, is only logged, and the layout keeps its default background.
		try {
			if (Settings.getCompanyID().equals("33")) {
				welco_layout.setBackgroundResource(R.drawable.welcome_jh);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置未登录前是未登录状态，等登陆成功改变他的状态
		Settings.setIsLogin(false);
		// Either branch ends in asyncRequestCallback, which reads the isLogin flag just reset to
		// false, so only an accepted auto-login can lead to MainActivity.
		if (Settings.getAutoLogin()) {
			// 调用登陆的地方 ,自动登陆
			new AsyncDataLoader(this.asyncLoginCallback).execute();
		} else {
			new AsyncDataLoader(this.asyncRequestCallback).execute();
		}

	}

	private void findView() {
		stateTv = (TextView) findViewById(R.id.tv_state);
		progressTv = (TextView) findViewById(R.id.tv_progress);
	}

	public void startAapplicationService() {
		System.out
				.println("=====================================================执行了启动服务的方法");
		startService(new Intent(WelComeActivity.this, BackstageService.class));
	}

	/**
	 * 检查后台服务是否启动
	 * 
	 * @return true 局部变量，判断后台服务服务是否启动
	 */
	public boolean checkService() {
		// Looks through at most 300 running services for BackstageService by its full class name.
		// It returns true on the first match and false when nothing matches or the list is empty.
		boolean istart = false;
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
				.getRunningServices(300);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : runningService) {
			String serviceName = runningServiceInfo.service.getClassName();
			System.out.println("==================服务名称是:" + serviceName);
			if (serviceName
					.equals("com.briroro.waiqintong.services.BackstageService")) {
				istart = true;
				break;
			} else {
				istart = false;
			}
		}
		return istart;
	}

	private class LoginThread extends Thread {

		@Override
		public void run() {
			int i = 0;
			// Sends one progress message every 300 ms. The counter runs 0,1,2,3,4,5, and on
			// reaching 6 it wraps to 0, so strDog[index] stays in range and one full cycle takes
			// 1.8 s.
			while (isfalg) {

				mHandler.obtainMessage(loginProgress, i).sendToTarget();
				i++;
				if (i > 5) {
					i = 0;
				}

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	private AsyncDataLoader.Callback asyncRequestCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
		}

		public void onStart() {
			// Holds the splash screen for three seconds before routing.
			SystemClock.sleep(3000);
		}

		public void onFinish() {
			try {

				// startService is only called when checkService finds no running BackstageService.
				// Any exception while routing falls back to LoginActivity, and this screen is
				// finished in every case.
				if (Settings.getIsLogin()) {
					if (!checkService()) {
						startAapplicationService();
					}
					createNote("com.briroro.waiqintong.activity.MainActivity");

				} else {
					createNote("com.briroro.waiqintong.activity.LoginActivity");
				}

			} catch (Exception e) {
				createNote("com.briroro.waiqintong.activity.LoginActivity");
				e.printStackTrace();
			}
			WelComeActivity.this.finish();

		}
	};

	/**
	 * Used only when auto-login is enabled: onPrepare starts the dot animation, onStart posts the
	 * login, and onFinish stores the result and chains into asyncRequestCallback.
	 */
	private AsyncDataLoader.Callback asyncLoginCallback = new AsyncDataLoader.Callback() {

		public void onPrepare() {
			mHandler.obtainMessage(loginning).sendToTarget();
		}

		public void onStart() {
			try {
				// If reading a stored setting or the post throws, the error is only logged and
				// submitResult keeps its earlier value, which is null on a first run.
				String loginName = Settings.getUserId().toString();
				String md5pwd = Settings.getPwd().toString();
				String group = Settings.getCorpdomain().toString();

				String versionName = Settings.getVersionName();
				String version;
				version = Build.MODEL;

				// Hand-built JSON using single quotes; quotes and backslashes in the stored values
				// are escaped.
				String param = "{'versionName':'" + versionName + "','imei':'"
						+ Global.getImei() + "','mobile':'" + JsonUtils.escape(loginName)
						+ "','pwd':'" + JsonUtils.escape(md5pwd) + "','corpdomain':'" + JsonUtils.escape(group)
						+ "','key':'" + Global.KEY + "','mobileType':'"
						+ version + "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post(
						"service/mobileterminal/loginmobileterminal",
						parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFinish() {
			try {

				System.out.println("--------------------登录返回的内容是:"
						+ submitResult);
				boolean submitFlg = false;

				// Settings change only when Validate accepts the reply. The terminal id, top
				// image, company id and area id come from its "data" object. A missing key throws,
				// and the catch branch then resets isLogin to false.
				submitFlg = Validate.getInstance().checkResult(submitResult,
						WelComeActivity.this);
				if (submitFlg) {
					Settings.setIsLogin(true);
					JSONObject dataObj = JsonUtils.getJSONObject("data",
							submitResult);
					Long terminalID = dataObj.getLong("id");
					String topImg = dataObj.getString("topImg");
					String companyID = dataObj.getString("company_id");
					Long areaId = dataObj.getLong("areaId");

					Settings.setTerminalServerID(terminalID);
					Settings.setTerminalTopimage(topImg);
					Settings.setCompanyID(companyID);
					Settings.setAreaId(areaId);

				}
				// Sent whether or not the reply was accepted; it only stops the animation, and
				// routing then depends on isLogin.
				mHandler.obtainMessage(loginSuccess).sendToTarget();
				new AsyncDataLoader(WelComeActivity.this.asyncRequestCallback)
						.execute();
			} catch (Exception e) {
				e.printStackTrace();
				Settings.setIsLogin(false);
				mHandler.obtainMessage(loginFiled).sendToTarget();
				new AsyncDataLoader(WelComeActivity.this.asyncRequestCallback)
						.execute();
			}
		}
	};

	/**
	 * Created during construction, so it handles messages on the activity's main looper, where the
	 * TextViews may be touched. Each loginning message also starts a new LoginThread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case loginning:
				stateTv.setText(getString(R.string.check_loginmsg));
				new LoginThread().start();
				break;
			case loginSuccess:
				isfalg = false;
				progressTv.setText("");
				break;
			case loginFiled:
				isfalg = false;
				progressTv.setText("");
				break;
			case loginProgress:
				// msg.obj carries the boxed counter from LoginThread.
				int index = (Integer) msg.obj;
				progressTv.setText(getString(R.string.yanzhengzhong)
						+ strDog[index]);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Resolves the activity by class name at run time; an unknown name is only logged and nothing
	 * starts. Request code 0 is passed, but the callers finish this screen right afterwards.
	 */
	private void createNote(String className) {
		try {
			Intent i = new Intent(getApplicationContext(), Class
					.forName(className));
			startActivityForResult(i, 0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
