/*
 * Uploads one work-log payload to the server while holding a partial wake lock. The payload is
 * posted as the "param" field, and Validate.checkThrough decides whether the reply counts as
 * success. Only on success are the saved work log and image settings cleared, so a failed upload
 * leaves them in place. The lock is released in finally whatever the outcome.
 */
package com.briroro.waiqintong.services;

import android.content.Context;
import android.os.PowerManager;

import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;

import java.util.HashMap;

public class SendWorkLogThread implements Runnable{
	
	private HttpPostService httpService = null;
	
	private Context ctx = null;

	private String workLog;

	private PowerManager.WakeLock wakeLock;

	private String submitResult;
	
	public SendWorkLogThread(Context ctx,HttpPostService httpService,String workLog){
		this.httpService = httpService;
		this.ctx = ctx;
		this.workLog = workLog;
		Settings.setSettings(ctx);
		//获取锁权限
		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CommitLocationThread.class.getName());
	}

	@Override
	public void run() {
		try {
			wakeLock.acquire();
			System.out.println("============开始上传金活日志============");
			HashMap<String, String> parameter = new HashMap<String,String>();
			parameter.put("param", workLog);
			System.out.println("日志参数 "+workLog);
			submitResult = httpService.Post("bizjh/bizjhworkdiary/save", parameter);
			System.out.println("返回结果 "+submitResult);
			boolean submitFlg = Validate.getInstance().checkThrough(submitResult, ctx);
			if(submitFlg){
				System.out.println("============上传日志成功============");
				// Both settings are reset to empty strings only after the server has accepted the
				// log.
				Settings.setWorkLog("");
				Settings.setBizJhImg("");
			}else{
				System.out.println("============上传日志失败============");
			}
		} catch (Exception e) {
			System.out.println("============上传日志失败============");
			e.printStackTrace();
		} finally {
			// The isHeld check keeps release from being called on a lock that was never acquired,
			// which Android rejects with an exception.
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
		}
	}
	
}
