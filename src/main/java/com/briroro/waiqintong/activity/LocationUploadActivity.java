/*
 * An Android map screen that finds the device's position, marks it on a map, and then lets the
 * user upload an attendance record for it or move on to the sign-in, marking or history screens.
 * onCreate builds the map helper around the location callback, wires the buttons, shows a progress
 * dialog and starts locating. The callback stores lat, lng and address, redraws the marker and
 * sets located, which the three map buttons check before acting. An upload passes through a
 * confirm dialog, then an AsyncDataLoader: onStart posts JSON to the server, and onFinish saves a
 * local AttendanceVO when the reply passes validation.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.log.LogUtil;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.AttendanceVO;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 地图窗口:
 * 主要包括操作按钮
 */
public class LocationUploadActivity extends BaseMapActivity {
	
	private BaiduMapTools  bmt;
	
	private MapView map;//地图控件
	 
	private ProgressDialog progressDialog;
	
	private MyLocationOverlay locationOverlay = null;
	
	private DBService dbService;
	
	//手机上的控件
	private ImageButton qdBtn;//签到按钮
	
	private ImageButton kqBtn;//上传考勤按钮
	
	private ImageButton bzBtn;//位置标注按钮
	
	//考勤上传的经纬度数据
	private String lat="";
	private String lng="";
	private String address="";
	/**
	 * Set only when the location callback throws; onCreate shows it as a toast only when it is
	 * non-empty.
	 */
	public String msg="";
	//控制按钮的显示
	private LinearLayout handleLayout;
	 
	private FrameLayout paramView;
	
	/**
	 * Written by onStart and read by onFinish; it is null when the post threw.
	 */
	private String submitResult;
	
	private HttpPostService httpPostService = null;
	
	/**
	 * False until the callback completes once; it gates only the three map buttons, not the title
	 * buttons.
	 */
	private boolean located;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		try {		
			// callback is a field initializer, so it is already assigned when onCreate runs.
			bmt = new BaiduMapTools(callback);
			bmt.init(this.getApplicationContext());
			Settings.setSettings(this);
			// The layout must be set before initView, whose findViewById calls rely on it.
			setView(R.layout.location_upload_map);
			
			initView();
			setListener();
			
			// The last argument makes the dialog cancelable; it is dismissed only at the end of a
			// successful callback.
			progressDialog = ProgressDialog.show(this, null,
					getString(R.string.localing), false, true);
			
			dbService = new DBService(this);
			this.httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
			// dbService and httpPostService are created before locating starts, so an upload can
			// never run without them.
			bmt.beginLocal();  // 开始进行定位，如果定位成功 在回调函数result中处理
			map.getController().setZoom(13); 
		} catch (Exception localException) {
			localException.printStackTrace();
			if (!msg.equals(""))
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * 回调函数,定位成功后，
	 * 在地图上标注出当前位置，更新lat、lng和地址数据
	 */
	 MapCallback callback =new MapCallback() {
				public void result(BDLocation locData) {
					try {
						System.out.println("-----------"+locData.getLatitude()+"--------------"+locData.getLongitude());
						lat= String.valueOf(locData.getLatitude());
						lng = String.valueOf(locData.getLongitude());
						// GeoPoint takes microdegrees, for example 39.915 * 1e6 = 39915000; the
						// int cast drops any fraction.
						GeoPoint pt = new GeoPoint((int) (locData.getLatitude() * 1e6),(int) (locData.getLongitude() * 1e6));
						map.getController().animateTo(pt);
						locationOverlay = new MyLocationOverlay(map);
						LocationData locD = new LocationData();
						locD.longitude = locData.getLongitude();
						locD.latitude = locData.getLatitude();
						locationOverlay.setData(locD);
						// Each fix builds a new overlay, and clearing first leaves only the latest
						// marker on the map.
						map.getOverlays().clear();//移除其它标注
						map.getOverlays().add(locationOverlay);
						map.refresh();
						address = locData.getAddrStr(); 
						located=true;
						// This is reached only if every step above succeeded; an exception leaves
						// the dialog showing and located unchanged.
						progressDialog.dismiss();
						BriroroToast.show(LocationUploadActivity.this, getString(R.string.local_succes));
					}catch (Exception localException) { 
						msg=getString(R.string.connect_exception);
					}
				}
			};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.maptoolKqImg: // 上传考勤
				if(located){
					submitAttendance();
				}else{
					BriroroToast.show(LocationUploadActivity.this, getString(R.string.loadling_wait));
				}
				break;
			case R.id.maptoolQdImg: // 签到按钮 采集考勤
				if(located){
					// This call takes lng before lat, while addMark below takes lat before lng.
					Windows.getInstance().goSigninMarkActivity(
							LocationUploadActivity.this,address, lng, lat);
					finish();
				}else{
					BriroroToast.show(LocationUploadActivity.this, getString(R.string.loadling_wait));
				}
				break;
			case R.id.maptoolBiaozhuImg: // 标注按钮
				if(located){
					Briroro.getInstance().addMark(LocationUploadActivity.this,address, lat, lng, null);
					finish();
				}else{
					BriroroToast.show(LocationUploadActivity.this, getString(R.string.loadling_wait));
				}
				break;
			case R.id.titleBack: // 返回按钮
				back();
				break;
			// Not gated by located, so the history screen may receive empty position strings.
			case R.id.titleSave: // 历史考勤
				Windows.getInstance().goAttendanceHistoryActivity(LocationUploadActivity.this,address, lng, lat);
				finish();
				break;
			}

		}
	};
	/*
	 * 考勤提交按钮的事件处理
	 */
	DialogInterface.OnClickListener submitAttendanceListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int which) {
			// Each confirmation starts a new loader, so confirming twice sends two uploads.
			new AsyncDataLoader(submitAttendanceCallback).execute(new Void[0]);
		}
	};
	
	//异步请求线程，调用服务器端考勤rest接口完成上传
	private AsyncDataLoader.Callback submitAttendanceCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
			// Puts a loading window over the map inside paramView; onFinish removes it.
			Briroro.getInstance().addLoadingWin(LocationUploadActivity.this, paramView, map, getString(R.string.uploading_kaoqin));
		}

		public void onStart() {
			try {
				// The server expects a single form field named param that holds this JSON text.
				JSONObject paramObj = new JSONObject();
				paramObj.put("key", Global.KEY);
				paramObj.put("imei", Global.getImei());
				paramObj.put("address", address);
				paramObj.put("lng", lng);
				paramObj.put("lat", lat);
				String param = paramObj.toString();
				HashMap<String,String> parameter = new HashMap<String,String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post("service/attendance/sumitattendance", parameter);
			} catch (Exception e) {
				// On failure submitResult is cleared to null, and onFinish still checks it.
				submitResult = null;
				e.printStackTrace();
				LogUtil.info(e.getMessage());
			}
		}
		
		public void onFinish() {
			try {
				Briroro.getInstance().removeLoadingWin(paramView,map);
				System.out.println("-------服务器返回的结果是:"+submitResult);
				// Only a reply accepted by checkResult leads to a local save; the raw text is
				// parsed again below for its data object.
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, LocationUploadActivity.this);
				System.out.println("-------------------------返回的结果是:"+submitFlg);
				if(submitFlg){
					// The database is opened just before saving, and the finally block closes it
					// on every path.
					dbService.open();
					JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
					String createtime = JsonUtils.getString("createtime", dataObj);
					Long id= JsonUtils.getLong("id", dataObj);
					AttendanceVO vo = new AttendanceVO();
					// Parses the decimal text that the callback wrote with String.valueOf.
					vo.setLat(Double.valueOf(lat));
					vo.setLng(Double.valueOf(lng));
					vo.setAddress(address);
					vo.setTime(createtime);
					vo.setServerID(id);
					dbService.saveAttendance(vo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.info(e.getMessage());
			} finally {
				dbService.close();
			}
		}
		
	};
	
	private Button titleBack;
	private Button titleHistry;	
	
	/**
	 * 设置事件监听
	 */
	private void setListener() {
		
		titleBack.setOnClickListener(clickListener);
		titleHistry.setOnClickListener(clickListener);
		kqBtn.setOnClickListener(clickListener);
		qdBtn.setOnClickListener(clickListener);
		bzBtn.setOnClickListener(clickListener);		
	}
	
	
	@Override 
	protected void  onDestroy(){
		// The map view and location helper are released before super.onDestroy.
		map.destroy();
		bmt.destory();
		super.onDestroy();
	}
	

	@Override
	protected void onPause() {
		map.onPause();
		bmt.pause();
		// The overlay is null until the first fix, hence the check.
		if (locationOverlay != null) {
			locationOverlay.disableCompass();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		map.onResume();
		bmt.resume();
		super.onResume();
	}
	
	
	/*
	 * 初始化地图的操作按钮：
	 * 返回、考勤采集、上传考勤、位置标注等按钮。
	 */
	private void initView() {
		setTitleBar(getString(R.string.title_back), getString(R.string.upload_location_title), getString(R.string.history));
		// The title buttons come from the base layout once setTitleBar has created them.
		titleBack = baseLayout.leftButton;
		titleHistry = baseLayout.rightButton;
		kqBtn = (ImageButton) findViewById(R.id.maptoolKqImg);
		qdBtn = (ImageButton)findViewById(R.id.maptoolQdImg);
		bzBtn = (ImageButton)findViewById(R.id.maptoolBiaozhuImg);
		handleLayout = (LinearLayout) findViewById(R.id.handle_tools_layout);
		
		map = (MapView) findViewById(R.id.attendance_mapview);
		paramView = (FrameLayout) findViewById(R.id.attendance_map_layout);
	}
	
	/*
	 * 上传考勤前的确认对话框
	 */
	private void submitAttendance() {
		new AlertDialog.Builder(this)
		/**
		 * 设置标题
		 */
		.setTitle(getString(R.string.wenxintishi))
		/**
		 * 设置正文
		 */
		.setMessage(getString(R.string.sure_uploadkaoqin))
		/**
		 * 设置确定按钮
		 */
		.setPositiveButton(R.string.ok,submitAttendanceListener)
		/**
		 * 设置取消按钮
		 */
		.setNegativeButton(R.string.cancel, null).create().show();
	
	}

	/**
	 * Returns by closing this screen only; it does not start any other activity.
	 */
	private void back() {
		this.finish();
	}
}
