/*
 * Runs an endless heartbeat loop on its own thread, started from the constructor, that checks the
 * server link every five minutes and reconnects through SocketChannelUtil when no reply is seen.
 * Each round, sendHeadpackage clears Global.IS_CONNECT_LINK, and the link counts as alive only if
 * that flag is true again ten seconds later.
 */
package com.briroro.waiqintong.tcp;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.briroro.waiqintong.Global;

public class HeadpackageThread implements Runnable {
	private Context ctx;
	private PowerManager.WakeLock wakeLock;

	public HeadpackageThread(Context ctxs) {
		this.ctx = ctxs;
		PowerManager pm = (PowerManager) ctx
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off, so the sleeps and
		// sends go on.
		this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				HeadpackageThread.class.getName());
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Acquired once and held for the whole loop, which has no exit.
		wakeLock.acquire();
		
		while(true){
			SystemClock.sleep(300000);//休眠5分钟
			try {
				SocketChannelUtil.getInstance(ctx).sendHeadpackage();
				
				// A reply has ten seconds to set IS_CONNECT_LINK back to true after
				// sendHeadpackage cleared it.
				SystemClock.sleep(10000);//发送心跳包后,休眠10秒,等待回应
				if(Global.IS_CONNECT_LINK){
					System.out.println("-----------当前链接正常,不处理。");
				}else{
					System.out.println("------------当前链接不正常,断开重连。");
					SocketChannelUtil.getInstance(ctx).reConnect();
				}
				
			} catch (Exception e) {
				// Any failure, including a write on a closed or null channel, leads to a full
				// reconnect before the next five-minute sleep.
				e.printStackTrace();
				System.out.println("---------------------发送心跳包数据发生异常,准备重新创建链接。");
				SocketChannelUtil.getInstance(ctx).reConnect();
			}
		}
	}
}
