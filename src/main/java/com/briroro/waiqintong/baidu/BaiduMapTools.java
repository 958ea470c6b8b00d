/*
 * Wraps the Baidu map engine and location client so a caller can get position fixes through a
 * MapCallback. init starts the engine and builds a LocationClient set for GPS, bd09ll coordinates
 * and address lookup. beginLocal starts both, then asks for a fix. Each non-null location the
 * listener receives is passed to the callback given at construction. resume and pause use
 * mLocClient and mBMapManager directly, so init must run before them and before beginLocal.
 */
package com.briroro.waiqintong.baidu;

import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class BaiduMapTools {
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	private BMapManager mBMapManager;
	LocationClient mLocClient = null;
	public BDLocationListener myListener = new MyLocationListenner();
	MapCallback mCallback;//完成地址解析接口对象

	public BaiduMapTools(MapCallback callback){
		this.mCallback = callback;
	}
	public void init(Context ct){
		initEngineManager(ct);
		// 定位初始化
		mLocClient = new LocationClient(ct);
		// The listener is registered before the options are set, so every fix the client delivers
		// reaches myListener.
		mLocClient.registerLocationListener(myListener);
		 LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setProdName("waiqintong"); // 设置产品线名称
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
	}
	/**
	 * The result does not come back from this call; it arrives later through myListener and then
	 * mCallback.
	 */
	public void beginLocal(){
		this.resume();
		// requestLocation is sent only when the client reports that it has started after resume.
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.requestLocation();
	}
	/**
	 * Lazily creates and initializes the engine when init has not run yet.
	 */
	public BMapManager getMapManager(Context context) {
		if (mBMapManager == null) {
			initEngineManager(context);
		}
		return mBMapManager;
	}
	public void resume(){
		mLocClient.start();
		mBMapManager.start();
	}
	public void pause(){
		mLocClient.stop();
		mBMapManager.stop();
	}
	/**
	 * Stops only the location client; the map engine is left as it is.
	 */
	public void destory(){
		if (mLocClient != null)
			mLocClient.stop();
	}
	/**
	 * 初始化引擎
	 * 
	 * @param context
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// init runs on every call, even when the manager already exists; a failure only shows a
		// toast and throws nothing.
		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(context, "BMapManager  初始化错误!", Toast.LENGTH_LONG)
					.show();
		}
	}

	// 网络状态、授权验证事件监听，目前不做处理
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {

		}

		@Override
		public void onGetPermissionState(int iError) {

		}
	}
	/**
	 * Inner rather than static so it can reach the outer mCallback; null results are dropped.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) return ;
			mCallback.result(location);
		}

		/**
		 * POI results go to the same callback as plain fixes.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null){
				return ;
			}
			mCallback.result(poiLocation);
		}
	}

	
}
