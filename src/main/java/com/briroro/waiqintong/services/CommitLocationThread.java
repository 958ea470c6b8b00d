package com.briroro.waiqintong.services;

import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;

import java.util.HashMap;

/**
 * 用于上传本地缓存的定位轨迹
 * Sends the positions that TimePointLocusThread kept after a failed upload (up to 50) as one
 * uploadLocus request, and deletes those rows only when the server accepts them.
 */
public class CommitLocationThread implements Runnable {

	private HttpPostService httpService = null;

	private Context ctx = null;

	private PowerManager.WakeLock wakeLock;

	public CommitLocationThread(Context ctx,HttpPostService httpService){
		this.httpService = httpService;
		this.ctx = ctx;
		Settings.setSettings(ctx);
		//获取锁权限
		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CommitLocationThread.class.getName());
	}

	@Override
	public void run() {
		DBService db = new DBService(ctx);
		try {
			wakeLock.acquire();
			db.open();
			// t_terminal_locus: id, lng, lat, address, loc_type, createtime, accuracy; each row is
			// written in the form TimePointLocusThread posts.
			StringBuffer ids = new StringBuffer();
			StringBuffer sb = new StringBuffer("{'imei':'");
			sb.append(Global.getImei()).append("','key':'").append(Global.KEY).append("','data':[");
			Cursor c = db.findTerminalLocus();
			while (c.moveToNext()) {
				if (ids.length() > 0) {
					ids.append(",");
					sb.append(",");
				}
				ids.append(c.getLong(0));
				sb.append("{'local_type':'").append(c.getString(4)).append("','address':'").append(c.getString(3));
				sb.append("','lng':").append(c.getDouble(1)).append(",'lat':").append(c.getDouble(2));
				sb.append(",'accuracy':").append(c.getDouble(6)).append(",'createtime':'").append(c.getString(5)).append("'}");
			}
			c.close();
			sb.append("]}");
			if (ids.length() > 0) {
				HashMap<String, String> parameter = new HashMap<String,String>();
				parameter.put("param", sb.toString());
				String result = httpService.Post("service/mobilelocus/uploadLocus", parameter);
				if (Validate.getInstance().checkThrough(result, ctx)) {
					db.deleteLocus(ids.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
		}
	}
}
