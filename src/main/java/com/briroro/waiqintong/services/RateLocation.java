/*
 * Repeatedly broadcasts "send_message_to_server" with extra name=2 to trigger a location fix while
 * TimeUtil reports a working day and working time. The constructor converts the global "HH:mm"
 * start and end times into seconds since midnight and stores them in Global. run acquires a
 * partial wake lock and then loops forever.
 */
package com.briroro.waiqintong.services;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.tools.TimeUtil;

public class RateLocation implements Runnable{
	
	private Context ctx;
	
	private PowerManager.WakeLock wakeLock;
	
	public RateLocation(Context ctxs){
		System.out.println("-----进入按频率定位的线程,正在初始化定位频率及一些其他参数。");
		this.ctx = ctxs;
		//获取锁权限
		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RateLocation.class.getName());
		//初始化定位时的开始、结束时间
		String[] stArray = Global.LOCATION_START_TIME.split(":");
		// For example "08:30" becomes 8*3600+30*60 = 30600. A value without a colon, or with
		// non-digits, throws here in the constructor.
		Global.LOCATION_START_TIME_INT = Integer.parseInt(stArray[0])*3600+Integer.parseInt(stArray[1])*60;
		String[] etArray = Global.LOCATION_END_TIME.split(":");
		Global.LOCATION_END_TIME_INT = Integer.parseInt(etArray[0])*3600+Integer.parseInt(etArray[1])*60;
		System.out.println("------按频率定位的开始时间是:"+Global.LOCATION_START_TIME_INT+",结束时间是:"+Global.LOCATION_END_TIME_INT);
		System.out.println("------按频率定位的参数初始化完成了...");
	}

	@Override
	public void run() {
		wakeLock.acquire();
		while(true){
			try {
				if(TimeUtil.isWorkWeek()&&TimeUtil.isWorkTime()){
					System.out.println("---------在工作时间范围内，发送广播到服务中,发起定位操作。");
					//用于发送广播报文，通知当前终端启动GPS定位
					Intent mIntent = new Intent("send_message_to_server");
					mIntent.putExtra("name", 2);
					ctx.sendBroadcast(mIntent);
					//一个定位频率之后，再进行下一次定位，这里是计算频率用的
					SystemClock.sleep(Global.LOCATION_IN_RATE*1000);
				}else{
					System.out.println("---------不在时间范围内，不进行定位,休眠60秒");
					// Outside working time the loop waits 600000 ms, which is ten minutes, before
					// checking again.
					SystemClock.sleep(1000*60*10);
				}
			} catch (Exception e) {
				// Because the catch is inside the loop, the thread keeps running after any
				// failure.
				e.printStackTrace();
			}
		}
	}
}
