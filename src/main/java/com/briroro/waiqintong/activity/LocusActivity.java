/*
 * Shows a list of field terminals with their last reported positions, fetched from the server,
 * grouped by letter and indexed by a side bar. On creation it starts the Baidu location client,
 * whose callback fills lat and lng, and it launches a background load. That load and the
 * pull-to-refresh both clear the local locus table and the portrait folder, then call
 * getJsonAddModel, which posts a request, fills data and the database, and sets msg. The finish
 * callbacks then bind a LocusAdapter over data. Tapping a row opens the trajectory search for that
 * terminal, and the map button opens a map of all terminals.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.LocusAdapter;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.MapUtil;
import com.briroro.waiqintong.tools.SideBar;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.LocusTerminalVO;
import com.briroro.widget.MyListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocusActivity extends BaseMapActivity {
	private Button titleBack, showBtn;
	
	
	/**
	 * Terminal list rebuilt by each getJsonAddModel call; row taps index into it, so it must stay
	 * in step with what the adapter shows.
	 */
	private List<LocusTerminalVO> data;
	private RelativeLayout paramLayout;
	private MyListView listView;
	private LocusAdapter adapter;

	private DBService dbService;
	private SideBar indexBar;
	/**
	 * Server message from the last fetch; it starts as the network-error text, is overwritten by
	 * getJsonAddModel, and is then read by the refresh callback to choose between success and
	 * failure.
	 */
	private String msg = "网络连接异常";
	
	/**
	 * 屏幕的高
	 */
	public static int height;
	/**
	 * 屏幕的宽
	 */
	public static int width;
	private HttpPostService httpPostService =null;
	private BaiduMapTools bmt;
	/**
	 * Keys of the response's data object, one array per letter; getJsonAddModel visits them in
	 * this order, so data comes out grouped from A to Z.
	 */
	private String[] py = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z"};// 总的字母列表数组

	/**
	 * 返回—OnCreate
	 */
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		setSize();
		setView(R.layout.locus_list_view);
		setTitleBar(getString(R.string.title_back),
				getString(R.string.local_search), getString(R.string.map));
		initView();
		setListeners();

		dbService = new DBService(this);
		//下载数据用连接
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,this);
		// The callback only records the device position; getJsonAddModel computes distances only
		// after it has fired at least once.
		bmt = new BaiduMapTools(callback);
		bmt.init(this.getApplicationContext());
		bmt.beginLocal();
		// 通讯录数据的加载
		new AsyncDataLoader(getcontactasyncCallback).execute();
		
	}
	/**
	 * Kept as strings and empty until the first location fix; getJsonAddModel checks for the empty
	 * string to skip the distance.
	 */
	private String lat = ""; //纬度
	/** 经度 */
	private String lng = "";
	
	MapCallback callback = new MapCallback() {

		@Override
		public void result(BDLocation locData) {
			if (locData != null) {
				try {
					lat = locData.getLatitude() + "";  // 纬度
					lng = locData.getLongitude() + ""; // 经度
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The index bar and the location client are torn down before the base class finishes
		// destroying the activity.
		indexBar.destroy();
		bmt.destory();
		super.onDestroy();
	}

	/**
	 * 初始化页面若干菜单
	 */
	private void initView() {
		titleBack = baseLayout.leftButton;
		showBtn = baseLayout.rightButton;
		paramLayout = (RelativeLayout) findViewById(R.id.locus_list_view_param_layout);
		listView = (MyListView) findViewById(R.id.locus_list_view);
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}

	/**
	 * 屏幕大小
	 */
	private void setSize() {
		// 首先要获得设备的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// The pixel size is stored in Global, not in this class's static height and width fields.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		Global.Resolution_Width = nowWidth;
		Global.Resolution_Height = nowHeigth;
	}

	/**
	 * 所有的监听事件
	 */
	private void setListeners() {
		showBtn.setOnClickListener(re);
		//初始化时listView的监听事件
		listView.setOnItemClickListener(listItemOnclickListener);
		//返回键的监听事件
		titleBack.setOnClickListener(returnclickListener);
		// 设置回调刷新的事件监听
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
			 // Refresh runs the same clear-and-fetch as the first load but reports its outcome
			 // through asyncRefresh's onFinish.
			 new AsyncDataLoader(asyncRefresh).execute();
			}
		});
	}
	/**
	 * 异步加载通讯录的显示
	 */
	private AsyncDataLoader.Callback getcontactasyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			/**
			 * 执行加载的动画
			 */
			Briroro.getInstance().addLoadingWin(LocusActivity.this,
					paramLayout, listView,
					getString(R.string.loading_devicemsg));
		}
		/**
		 * 在该方法中执行请求。 此处请求是请求每一个终端的位置信息
		 */
		@Override
		public void onStart() {
			try {
				// 已经保存的通讯录信息
				dbService.open();
				// Cached terminal rows and portrait files are wiped before the fetch, so a failed
				// request leaves the local table empty.
				dbService.delLocusList();
				deletefile("/sdcard/waiqintong/portrait");
				// The database must still be open here because getJsonAddModel saves each terminal
				// through dbService.
				getJsonAddModel();
				dbService.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 请求成功判断请求的结果 根据data的大小来判断是否有数据更新(即请求是否成功)
		 */
		@Override
		public void onFinish() {
			try {
				Briroro.getInstance().removeLoadingWin(paramLayout, listView);
				// With no data a toast asks the user to refresh; an adapter is bound in either
				// case, so the list and the index bar stay usable.
				if (data == null || data.size() == 0) {
					LocusAdapter adapter = new LocusAdapter(LocusActivity.this,
							R.layout.contact_list_view, data);
					listView.setAdapter(adapter);
					indexBar.setAdapterLocus(adapter, listView);
					listView.setFastScrollEnabled(true);
					Toast.makeText(LocusActivity.this,
							getString(R.string.nodata_refresh),
							Toast.LENGTH_LONG).show();
				}
				adapter = new LocusAdapter(LocusActivity.this,
						R.layout.contact_list_view, data);
				listView.setAdapter(adapter);
				indexBar.setAdapterLocus(adapter, listView);
				listView.setFastScrollEnabled(true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 初始化listView的监听事件
	 */
	AdapterView.OnItemClickListener listItemOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			try {
				// Row positions are one ahead of data indexes, so position 1 shows data.get(0).
				LocusTerminalVO mobileVO = data.get(position - 1); //返回的是当前this对象的终端列表中的对应行（position）对象
				System.out.println("--------终端姓名是:" + mobileVO.getTerminal_name() + "------------ID是:" + mobileVO.getServerID());
				Windows.getInstance().goSearchLocusActivity(LocusActivity.this, mobileVO.getAddress(),
						mobileVO.getLng(), mobileVO.getLat(), mobileVO.getTime(),mobileVO.getLocType(),
						mobileVO.getTerminal_name(),mobileVO.getServerID()); //跳转到查询轨迹界面
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 点击返回键执行的方法
	 */
	public android.view.View.OnClickListener returnclickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 地图的接口，点击地图查看终端的在百度地图上的定位
	 */
	public View.OnClickListener re = new View.OnClickListener() {
		public void onClick(View v) {
			//显示地图时的回调事件
			new AsyncDataLoader(asyncShowMap).execute();
		}
	};
	
	/**
	 * 加载所有终端在百度的地图上的定位
	 */
	private AsyncDataLoader.Callback asyncShowMap = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(LocusActivity.this,
					paramLayout, listView,getString(R.string.loading_mapdata));
	
		}
		@Override
		public void onStart() {
			try {
				Briroro.getInstance().showLocusMapAll(LocusActivity.this, Global.KEY,  null); 

			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
		}
	};
	
	/**
	 * 请求列表下拉刷新
	 */
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			
		}
		@Override
		public void onStart() {
			try {
				//已经保存的通讯录信息
				dbService.open();
				dbService.delLocusList();
				deletefile("/sdcard/waiqintong/portrait");

				getJsonAddModel();
				dbService.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFinish() {
			// Only the exact success message rebinds the list and ends the refresh; any other
			// non-blank message is shown and the screen closes, and a null or blank one shows the
			// generic connection failure and closes.
			if(msg != null && msg.equals("查询终端信息成功!")){
				if(data != null){
					LocusAdapter adapter = new LocusAdapter(LocusActivity.this, R.layout.contact_list_view,data);
					listView.setAdapter(adapter);
					indexBar.setAdapterLocus(adapter, listView);
					listView.onRefreshComplete();	
				}
			}else if(msg != null && !msg.equals("") && !msg.equals(" ")){
				Toast.makeText(LocusActivity.this,msg,Toast.LENGTH_LONG).show();
				finish();
			}else{
				Toast.makeText(LocusActivity.this,getString(R.string.connect_fail),Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
	/**
	 * 获取终端列表并保存到本地数据库
	 * @throws JSONException
	 */
	public void getJsonAddModel() throws JSONException{
		// The JSON uses single quotes and is sent as the single form field param, carrying the key
		// and the device IMEI.
		String param =  "{'key':'"+ Global.KEY+"','imei':'"+ Global.getImei() +"'}";
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("param", param);
		String submitResult = httpPostService.Post("service/area/getterminal", parameter);
		// data is replaced before the result is validated, so a failed request leaves an empty
		// list rather than the previous one.
		data = new ArrayList<LocusTerminalVO>();
		boolean submitFlg = Validate.getInstance().checkResult(submitResult,this); 
		msg = JsonUtils.getString("msg", submitResult); 
		if (submitFlg) {
			JSONObject dataObj = JsonUtils.getJSONObject("data",submitResult); 
			// Each letter is tried on its own; a letter missing from the response makes the
			// org.json lookup throw, and the catch below swallows it so the remaining letters are
			// still read.
			for(int i=0;i<py.length;i++){
				try{
					if (dataObj.get(py[i]) != null) {
						JSONArray arr = dataObj.getJSONArray(py[i]);
						for (int j = 0; j < arr.length(); j++) {
							
							Long id = JsonUtils.getLong("id", (JSONObject) arr.get(j)); 
							//终端名称
							String terminal_name = JsonUtils.getString("name", (JSONObject) arr.get(j));
							//昵称
							String nicke = JsonUtils.getString("nicke", (JSONObject) arr.get(j));
							//头像
							String topimg = JsonUtils.getString("topimg", (JSONObject) arr.get(j));
							//手机
							String mobile = JsonUtils.getString("mobile",(JSONObject) arr.get(j));
							//签名
							String autograph = JsonUtils.getString("autograph",(JSONObject) arr.get(j));
							//姓名拼音
							String namePinyin = JsonUtils.getString("namePinyin",(JSONObject) arr.get(j));
							
							String imei = JsonUtils.getString("imei",(JSONObject) arr.get(j));
							
							//地址
							String address = JsonUtils.getString("address",(JSONObject) arr.get(j));
							//经度坐标
							String lng1 = JsonUtils.getString("lng",(JSONObject) arr.get(j));
							//纬度坐标
							String lat1 = JsonUtils.getString("lat",(JSONObject) arr.get(j));
							//定位类型
							String locType = JsonUtils.getString("locType",(JSONObject) arr.get(j));
							
							String locSource = JsonUtils.getString("locSource",(JSONObject) arr.get(j));
							
							String time = JsonUtils.getString("time",(JSONObject) arr.get(j));
							double distance=0;
						
							// A distance needs both the terminal's and the device's coordinates;
							// if any of the four strings is empty it stays 0.
							if(!lng1.equals("")&&!lat1.equals("")&&!lng.equals("")&&!lat.equals("")){
								double dlng1 = Double.parseDouble(lng1);
								double dlat1= Double.parseDouble(lat1);
								double dlng= Double.parseDouble(lng);
								double dlat= Double.parseDouble(lat);
							    distance = MapUtil.DistanceOfTwoPoints(dlng1,dlat1, dlng, dlat, MapUtil.GaussSphere.Beijing54);
							  
							}
							
							
							LocusTerminalVO mobilevo = new LocusTerminalVO();
							mobilevo.setServerID(id);
							mobilevo.setTerminal_name(terminal_name);
							mobilevo.setNicke(nicke);
							mobilevo.setTopimg(topimg);
							mobilevo.setMobile(mobile);
							mobilevo.setAutograph(autograph);
							mobilevo.setNamePinyin(namePinyin);
							mobilevo.setImei(imei);
							
							mobilevo.setLng(lng1);
							mobilevo.setLat(lat1);
							
							mobilevo.setAddress(address);
							// Meters are shown as kilometers with up to two decimals, for example
							// 1234.5 becomes "1.23"; an exact 0, including a skipped distance,
							// becomes "0".
							mobilevo.setDistance(distance==0?"0":new DecimalFormat("#.##").format(distance/1000)+"");
							mobilevo.setLocType(locType);
							mobilevo.setLocSource(locSource);
							mobilevo.setTime(time);
							data.add(mobilevo);
							// Each terminal is also written to the local locus table, relying on
							// the caller having opened the database.
							dbService.saveLocus(mobilevo);	
						}
						// The global list points to this same list object and is reassigned after
						// every letter that was found.
						Global.LocusTerminalDate = data;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 清空文件夹
	 * @param path
	 */ 
	public  void deletefile(String path) {
		// Deletes only the files inside the folder tree; the folders themselves, and a path that
		// is itself a file, are left in place.
		File file = new File(path);
		if (!file.exists()) {
			return;
		} else {
			if (file.isFile()) {
				return;
			}
			if (file.isDirectory()) {
				String[] tempList = file.list();
				File temp = null;
				for (int i = 0; i < tempList.length; i++) {
					// Avoids a doubled separator when the path already ends with one.
					if (path.endsWith(File.separator)) {
						temp = new File(path + tempList[i]);
					} else {
						temp = new File(path + File.separator + tempList[i]);
					}
					if (temp.isFile()) {
						temp.delete();
					}
					
					if (temp.isDirectory()) {
						deletefile(path + "/" + tempList[i]);
					}
				}
			}
		}
	}
	
}
