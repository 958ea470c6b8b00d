/*
 * Once a minute, checks whether today is a working day and the current moment matches a configured
 * time point. If both hold, it broadcasts "send_message_to_server" with extra name=2 to trigger a
 * location fix. run acquires a partial wake lock and then loops forever.
 */
package com.briroro.waiqintong.services;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.briroro.waiqintong.tools.TimeUtil;

/**
 * 按指定的时间点进行定位
 */
public class TimepointLocation implements Runnable {
	
	private Context ctx;
	
	private PowerManager.WakeLock wakeLock;
	
	public TimepointLocation(Context ctxs){
		System.out.println("-----进入按时间点定位的线程,正在初始化定位参数。");
		this.ctx = ctxs;
		//获取锁权限
		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RateLocation.class.getName());
	}

	@Override
	public void run() {
		wakeLock.acquire();
		while(true){
			try {
				if(TimeUtil.isWorkWeek()){
					System.out.println("--------在工作周期范围内");
					System.out.println("--------在工作周期范围内");
					if(TimeUtil.isPointTimeWork()){
						//用于发送广播报文，通知当前终端启动GPS定位
						Intent mIntent = new Intent("send_message_to_server");
						mIntent.putExtra("name", 2);
						ctx.sendBroadcast(mIntent);
					}
				}
				System.out.println("---------休眠60秒进行下一轮定位检测");
				// This sleep follows every pass, including ones that do not broadcast, so the time
				// point is tested about once per minute.
				SystemClock.sleep(60*1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
