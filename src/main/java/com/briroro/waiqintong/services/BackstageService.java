package com.briroro.waiqintong.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tcp.SocketChannelUtil;
import com.briroro.waiqintong.tools.ChatmessageUtil;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.vo.CacheVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务
 * Background service started after login: opens the TCP push channel, starts the location,
 * terminal, cache and work-log workers, and serves the send_message_to_server broadcast
 * (1 = write a frame, 2 = take and upload a fix, 3 = answer an ASYNC_LOCATION request with a fix).
 */
public class BackstageService extends Service {

	/**
	 * Text read from the push socket; TCPClientReadThread cuts frames out of it.
	 */
	public static StringBuffer messagebuffer = new StringBuffer();

	/**
	 * True while an UpLoadCacheThread runs; that thread clears it when it ends.
	 */
	public static boolean tempmark = false;

	/**
	 * The RateLocation or TimepointLocation loop; it never ends, so it is started once per
	 * process.
	 */
	private static Thread locationThread = null;

	private Context appCtx;

	private HttpPostService httpService = null;

	private BaiduMapTools bmt;

	/**
	 * Set by a name=2 request and cleared by the next fix.
	 */
	private boolean locationPending = false;

	/**
	 * The session id of a name=3 request (ASYNC_LOCATION) that waits for the next fix.
	 */
	private String pendingSession = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("-----后台服务启动");
		appCtx = getApplicationContext();
		Settings.setSettings(appCtx);
		httpService = new HttpPostService(Global.S2M_SERVER_PATH, appCtx);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Global.SEND_DATA_B_NAME);
		// The senders are all inside the app: from API 33 the receiver is not exported, and below
		// that only a sender holding the app's signature permission reaches it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sendReceiver, filter, Global.IN_APP_BROADCAST, null);
		}

		bmt = new BaiduMapTools(mapCallback);
		bmt.init(appCtx);

		openPushChannel();
		startLocation();
		new Thread(new TerminalLoaderThread(httpService, appCtx)).start();
		uploadCache();
		new Thread(new CommitLocationThread(appCtx, httpService)).start();
		sendWorkLog();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(sendReceiver);
		if (bmt != null) {
			bmt.destory();
		}
		super.onDestroy();
	}

	/**
	 * 打开推送通道
	 * The first getInstance connects, sends OAUTH and starts the heartbeat and reader threads;
	 * it connects synchronously, so it runs off the main thread.
	 */
	private void openPushChannel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SocketChannelUtil.getInstance(appCtx);
			}
		}).start();
	}

	/**
	 * 加载定位参数后启动定位线程
	 * Loads the location parameters, then starts RateLocation for paramType "1" or
	 * TimepointLocation otherwise.
	 */
	private void startLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new LocationparamLoader(httpService, appCtx).run();
				synchronized (BackstageService.class) {
					if (locationThread != null && locationThread.isAlive()) {
						return;
					}
					Runnable loop;
					if ("1".equals(Global.LOCATION_PARAM_TYPE)) {
						loop = new RateLocation(appCtx);
					} else {
						loop = new TimepointLocation(appCtx);
					}
					locationThread = new Thread(loop);
					locationThread.start();
				}
			}
		}).start();
	}

	/**
	 * 上传缓存数据
	 * Reads t_cache and replays it through UpLoadCacheThread, unless an upload is running.
	 */
	private void uploadCache() {
		if (tempmark) {
			return;
		}
		tempmark = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBService db = new DBService(appCtx);
				List<CacheVO> list = new ArrayList<CacheVO>();
				try {
					db.open();
					Cursor c = db.findCache();
					while (c.moveToNext()) {
						CacheVO vo = new CacheVO(c.getString(1), c.getString(2), c.getString(3));
						vo.setId(c.getLong(0));
						list.add(vo);
					}
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				if (list.isEmpty()) {
					tempmark = false;
					return;
				}
				new UpLoadCacheThread(appCtx, httpService, list, db).run();
			}
		}).start();
	}

	/**
	 * 上传保存的金活日志
	 * Sends the plug-in work log that was stored when its upload failed.
	 */
	private void sendWorkLog() {
		String workLog = Settings.getWorkLog();
		if (!TextUtils.isEmpty(workLog)) {
			new Thread(new SendWorkLogThread(appCtx, httpService, workLog)).start();
		}
	}

	/**
	 * 接收发送到服务器的广播
	 */
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			int name = intent.getIntExtra("name", -1);
			System.out.println("-----后台服务收到广播,name=" + name);
			if (name == 1) {
				final String value = intent.getStringExtra("value");
				new Thread(new Runnable() {
					@Override
					public void run() {
						SocketChannelUtil.getInstance(appCtx).sendContent(value);
					}
				}).start();
			} else if (name == 2) {
				locationPending = true;
				bmt.beginLocal();
			} else if (name == 3) {
				System.out.println("-----ASYNC_LOCATION请求,sessionid:" + intent.getStringExtra("sessionid"));
				pendingSession = intent.getStringExtra("sessionid");
				bmt.beginLocal();
			}
		}
	};

	/**
	 * 定位回调
	 * Hands the first fix after a request on and stops locating: a name=2 request uploads it
	 * through TimePointLocusThread; a name=3 request answers the ASYNC_LOCATION push with its
	 * session id, as a frame sent to the socket server's HTTP path (ChatmessageUtil). Later fixes
	 * with no request waiting are ignored.
	 */
	private MapCallback mapCallback = new MapCallback() {
		@Override
		public void result(BDLocation locData) {
			if (!locationPending && pendingSession == null) {
				return;
			}
			bmt.pause();
			String lat = String.valueOf(locData.getLatitude());
			String lng = String.valueOf(locData.getLongitude());
			String locType = String.valueOf(locData.getLocType());
			String radius = String.valueOf(locData.getRadius());
			if (locationPending) {
				locationPending = false;
				new Thread(new TimePointLocusThread(appCtx, httpService, new DBService(appCtx),
						locData.getAddrStr(), lat, lng, locType, radius, locData.getTime())).start();
			}
			if (pendingSession != null) {
				final String answer = "{'body':'" + pendingSession + "','len':'0','id':'0','to':'0','date':'"
						+ locData.getTime() + "','type':'ASYNC_LOCATION','fm':'" + Global.getImei()
						+ "','local_type':'" + locType + "','address':'" + locData.getAddrStr() + "','lng':" + lng
						+ ",'lat':" + lat + ",'accuracy':" + radius + ",'createtime':'" + locData.getTime() + "'}eof";
				pendingSession = null;
				new Thread(new Runnable() {
					@Override
					public void run() {
						ChatmessageUtil.sendSocketContent(answer);
					}
				}).start();
			}
		}
	};
}
