/*
 * Shows every terminal as a marker on a Baidu map. On creation it initialises the location client,
 * centers the map, adds a hidden pop-up view, and then loads an OverItemTAll overlay in the
 * background as the map's only overlay. The list button opens a pop-up window of terminal names
 * taken from the static data list; tapping a name passes its position to the overlay's onTap and
 * closes the window. Lifecycle methods forward pause, resume and destroy to the map view and the
 * location client, and destroy also clears data.
 */
package com.briroro.waiqintong.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.LocusAffiliatedAdapter;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.vo.LocusTerminalVO;

import java.util.ArrayList;
import java.util.List;

public class LocusMapViewAllActivity extends BaseMapActivity {
	private Button titleBack, titleList;
	static MapView mMapView = null;       //百度地图
	static MapController mMapController = null;  //   地图控制器
	static View mPopView = null;         //  地图弹出view
	private BaiduMapTools bmt; // 百度地图
	private FrameLayout paramLayout;	                 //设置百度地图的加载页面
	private HttpPostService httpPostService =null;
	
	/**
	 * Static, filled by this screen's overlay as it loads and cleared when a screen is destroyed;
	 * until it is filled again, the list button shows nothing.
	 */
	public static List<LocusTerminalVO> data;	
	 
	private PopupWindow popupWindow;
	private View view;
	private ListView lv;
	
	float iZoom=0;    //地图的缩放级别
	
	OverItemTAll overitem = null;
	
	/**
	 * Location results are ignored on this screen.
	 */
	MapCallback callback = new MapCallback() {

		@Override
		public void result(BDLocation locData) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 地图初始化
		bmt = new BaiduMapTools(callback);
		bmt.init(getApplicationContext());
		
		setView(R.layout.locus_map_view);
		initView();
		setListeners();
		getIntent().getExtras();
		
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,this); //下载数据用连接
		
        mMapView = (MapView)findViewById(R.id.locusmapview);     //根据控件id找地图对象
        mMapView.setBuiltInZoomControls(true); //设置启用内置的缩放控件  
        mMapController = mMapView.getController();     //得到mMapView的控制权,可以用它控制和驱动平移和缩放  
        // Coordinates are in microdegrees, so 39.915 degrees becomes 39915000; the map starts here
        // at zoom level 4 before markers load.
        GeoPoint point = new GeoPoint((int)(39.915* 1E6),(int)(116.404* 1E6));//用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6) ---北京地区
        mMapController.setCenter(point);    //设置地图中心点  
        mMapController.setZoom(4);           //设置地图zoom级别  
        // Read after setZoom, so it holds the level actually applied.
        iZoom=mMapView.getZoomLevel();
        mPopView = super.getLayoutInflater().inflate(R.layout.poiview, null);//弹出PopupOverlay 
        // -2 means wrap content for both sides; with no point given the view is pinned at the
        // map's top left and stays hidden.
        mMapView.addView(mPopView, new MapView.LayoutParams(-2, -2, null,MapView.LayoutParams.TOP_LEFT));  //添加一个View并指定View在地图中的经纬度坐标和相对于地图的偏移值
        mPopView.setVisibility(View.GONE);//先隐藏弹出的View
		
		//委托界面的联系人地图显示
	    new AsyncDataLoader(asyncRefresh).execute(); 
	}
	
	private void initView() {
		setTitleBar(getString(R.string.title_back),
				getString(R.string.localcheck_title), getString(R.string.list));
		titleBack = baseLayout.leftButton;
		titleList = baseLayout.rightButton;
		paramLayout = (FrameLayout) findViewById(R.id.locus_map_view_param_layout);
	    mMapView = (MapView)findViewById(R.id.locusmapview);
	}

	private void setListeners() {
		titleBack.setOnClickListener(returnclickListener);
		titleList.setOnClickListener(listclickListener);	
	}
	
	@Override
	protected void onDestroy() {
		mMapView.destroy();
		bmt.destory();		//百度地图关闭
		// Clearing the static list keeps a later instance from listing this screen's terminals
		// before its own overlay has loaded.
		if (data != null) {
			data = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		bmt.pause();		//百度地图暂停
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		bmt.resume();		 //百度地图恢复
		super.onResume();
	}
	public android.view.View.OnClickListener returnclickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	public android.view.View.OnClickListener listclickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			showWindow(v);
		}
	};
	/**
	 * 百度地图所有联系人在百度地图显示
	 */
	private AsyncDataLoader.Callback asyncRefresh =new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
		  Briroro.getInstance().addLoadingWin(LocusMapViewAllActivity.this,
		  paramLayout, mMapView,
		  getString(R.string.loading_devicemsg));
		}

		@Override
		public void onStart() {
			try {
				Drawable marker = getResources().getDrawable(R.drawable.icon_locus); 
				overitem = new OverItemTAll(marker, mMapView);
				// Earlier overlays are removed first, so repeated loads do not stack markers.
				mMapView.getOverlays().clear();   //将地图上原有的控件和图片清除  
				mMapView.getOverlays().add(overitem);
				mMapView.refresh();   
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("unused")
		@Override
		public void onFinish() {
			try {

				Briroro.getInstance().removeLoadingWin(paramLayout, mMapView);
				String msg = "获取当前的位置信息成功!";
				if (!msg.equals("获取当前的位置信息成功!")) {
					Toast.makeText(LocusMapViewAllActivity.this,
							getString(R.string.getlocation_succes),
							Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				// Any error here only shows a connection-error toast; the screen stays open.
				Toast.makeText(LocusMapViewAllActivity.this,
						getString(R.string.connect_exception),
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public void showWindow(View parent) {
		// Nothing is shown until the overlay has filled data.
		if (data == null) {
			return;
		}
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The window and its name list are built once, on first use; terminals added to data later
		// do not appear in it.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.locus_affiliated_list_view, null);
			lv = (ListView) view.findViewById(R.id.lvGroup);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.locus_affiliated_list_view_layout);
	        // Alpha 150 out of 255 makes the list background partly see-through.
	        layout.getBackground().setAlpha(150);
			
	        ArrayList<String> groups = new ArrayList<String>();
			for(LocusTerminalVO l:data){
				groups.add(l.getTerminal_name());
			}
			LocusAffiliatedAdapter adapter = new LocusAffiliatedAdapter(this, groups);
			lv.setAdapter(adapter);

			// Sized to a quarter of the screen width and half of its height.
			popupWindow = new PopupWindow(view, windowManager.getDefaultDisplay().getWidth()/4,
					windowManager.getDefaultDisplay().getHeight()/2);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try {
						// The list position is used as the overlay item index, relying on names
						// being listed in data's order.
						overitem.onTap(position);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that the outside-touch setting can dismiss the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The offset is measured from the button's left edge: on a 1080-pixel-wide screen the
		// window is 270 wide, so xPos is 1080 - 135 = 945.
		int xPos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth()/2;
		popupWindow.showAsDropDown(parent, xPos, 0);
	}
}
