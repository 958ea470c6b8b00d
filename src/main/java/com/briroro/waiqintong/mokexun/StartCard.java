package com.briroro.waiqintong.mokexun;

import android.content.Context;
import android.content.Intent;

import com.briroro.waiqintong.tools.BriroroToast;

/**
 * Opens the external business-card scanner app and hands it this terminal's server id (extra
 * "uid"), so the cards it scans can later be fetched for that id.
 */
public class StartCard {

	private Context context;

	private String uid;

	public StartCard(Context context, String uid) {
		this.context = context;
		this.uid = uid;
	}

	/**
	 * Starts the app's launcher activity and returns at once; if the app is not installed, a toast
	 * says so.
	 *
	 * @param packageName package of the scanner app, e.g. cn.meldetro.activity
	 */
	public void StartAppUri(String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			BriroroToast.show(context, "未安装名片扫描应用");
			return;
		}
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}
}
