/*
 * Shows a terminal's last reported position on a Baidu map and lets the user query and draw its
 * track over a chosen time range. onCreate reads the position, name, time, type and terminal id
 * from the intent extras, builds the views and places one marker plus a hidden info popup. A popup
 * window holds start and end date-time fields that a shared date dialog and a shared time dialog
 * edit, with two flags choosing the target field. The search button clears the map and runs an
 * AsyncDataLoader whose callback posts the range to the server, parses the returned points and
 * adds start, end, line and point overlays. Lifecycle methods forward pause, resume and destroy to
 * the map and to BaiduMapTools.
 */
package com.briroro.waiqintong.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.gotop.wqt.vo.LocusVO;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.layout.LocusOverlay;
import com.briroro.waiqintong.overlay.PoiOverLay;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLocusActivity extends BaseMapActivity {

	/**
	 * Static, so it outlives the activity instance; assigned in initView and released in
	 * onDestroy.
	 */
	static MapView map;

	static MapController mMapController = null;

	static View mPopView = null;
	
	public static List<LocusVO> lastLocusdata = new ArrayList<LocusVO>();
	
	private Button btn ,backBtn ;
	private BaiduMapTools bmt;
	
	/**
	 * Filled from the intent extras in onCreate and shown in the info popup.
	 */
	public static String address,time,locType;
	String name;
	/**
	 * Reset to false in onDestroy.
	 */
	public static boolean isLocus = false;
	private String lat,lng,submitResult;
	private Long terminalID;
	
	private EditText startTimeEdit,endTimeEdit;
	private Button sdayBtn,stimeBtn,edayBtn,etimeBtn;
	private Button searchBtn,clearBtn;

	private PopupWindow recordMCWindow;// 编辑窗口
	private View recordWindowView;

	private ProgressDialog progressDialog;
	
	/**
	 * Set by the click handler just before a dialog is shown, so the shared dialogs' listeners
	 * know whether to write the start field (true) or the end field (false).
	 */
	private boolean sdayFlg = true;
	private boolean stimeFlg = true;
	
	private HttpPostService httpPostService=null;
	MapCallback callback = new MapCallback(){
		public void result(BDLocation locData) {

		}   	
    };
    
    /**
     * Keeps the date part before the first space and replaces the time, e.g. hour 14 and minute 30
     * give "<date> 14:30:00"; the seconds are always "00".
     */
    private TimePickerDialog.OnTimeSetListener timeChangeListener = new TimePickerDialog.OnTimeSetListener() {
    	@Override
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		if(stimeFlg){
    			String[] arrayTime = startTimeEdit.getText().toString().split(" ");
    			String time = arrayTime[0] + " " + hourOfDay + ":" + minute + ":" + "00";
        		startTimeEdit.setText(time);
        	}else{
        		String[] arrayTime = endTimeEdit.getText().toString().split(" ");
    			String time = arrayTime[0] + " " + hourOfDay + ":" + minute + ":" + "00";
        		endTimeEdit.setText(time);
        	}
    	}
    };
    
    /**
     * One listener serves every button; the view id picks the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sdayBtn:
					sdayFlg = true;
					datePickerDialog.show();
					break;
				case R.id.stimeBtn:
					stimeFlg = true;
					timePickerDialog.show();
					break;
				case R.id.edayBtn:
					sdayFlg = false;
					datePickerDialog.show();
					break;
				case R.id.etimeBtn:
					stimeFlg = false;
					timePickerDialog.show();
					break;
				case R.id.mapSearchBtn:
					// Shows the date-range popup centred in the window that holds the search
					// button.
					recordMCWindow.showAtLocation(btn, Gravity.CENTER, 0, 0);
					break;
				case R.id.searchBtn:
					// Clearing the overlays first removes the last-position marker and any earlier
					// track before the new one is drawn.
					map.getOverlays().clear();
					mPopView.setVisibility(View.GONE);
					// The loader reads the start and end fields when it runs, so the popup's
					// values at this moment form the query.
					new AsyncDataLoader(asyncSearchlocusCallback).execute();
					recordMCWindow.dismiss();
					break;
				case R.id.clearBtn:
					recordMCWindow.dismiss();
					break;
				case R.id.titleBack:
					finish();
					break;
			}
			
		}
	};
	
	/**
	 * A single dialog instance serves both fields; each is created in initView with the current
	 * date or time, so it opens there rather than at the field's current value.
	 */
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private DatePickerDialog.OnDateSetListener sdayChangeListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String month = "";
			String day = "";
			// DatePicker months are zero-based, so one is added; month and day below 10 get a
			// leading zero, e.g. monthOfYear 2 and day 7 give "03" and "07".
			if(monthOfYear+1>=10){
				month = monthOfYear+1+"";
			} else{
				month = "0"+(monthOfYear+1);
			}
			
			if(dayOfMonth>=10){
				day = dayOfMonth +"";
			}else{
				day = "0"+dayOfMonth;
			}
			if(sdayFlg){
				// Keeps the time part after the space, if the field has one.
				String[] arrayTime = startTimeEdit.getText().toString().split(" ");
				String time = year + "-" +month + "-" + day + (arrayTime.length > 1 ? " " + arrayTime[1] : "");
					startTimeEdit.setText(time);
			}else{
				String[] arrayTime = endTimeEdit.getText().toString().split(" ");
				String time = year + "-" +month + "-" + day + (arrayTime.length > 1 ? " " + arrayTime[1] : "");
					endTimeEdit.setText(time);
			}
		}
	};

	  @Override
	protected void onCreate(Bundle paramBundle)
	  {
		super.onCreate(paramBundle);
	    Settings.setSettings(this);

	    Bundle bundle = this.getIntent().getExtras();
	    if (bundle != null) {
	    	address = bundle.getString("address");
			lng = bundle.getString("lng");
			lat = bundle.getString("lat");
			name = bundle.getString("name");
			time = bundle.getString("time");
			locType = bundle.getString("locType");
			terminalID = bundle.getLong("terminal_id");
			// Blank or single-space coordinates become "0" so the Double.parseDouble calls below
			// get a number.
			if(lng.equals("")||lng.equals(" ")){
				lng = "0";
			}
			if(lat.equals("")||lat.equals(" ")){
				lat = "0";
			}
	    }
	    
	    bmt = new BaiduMapTools(callback);
	    bmt.init(getApplicationContext());
	    
	    // initView and setListeners run after the layout is set and in this order, because
	    // setListeners attaches to buttons that initView looks up.
	    this.setView(R.layout.search_locus_map);
	    this.setTitleBar(this.getString(R.string.title_back),name+this.getString(R.string.locus_title), "");
	    httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	    initView();
	    setListeners();
		    if((lat != null)&&(lng != null)){
			    mMapController = map.getController();
			    
			    // The info popup is attached to the map at the top-left and stays hidden until
			    // shown; it carries the type, time and address from the extras.
			    mPopView = super.getLayoutInflater().inflate(R.layout.poiview, null);
			    map.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
			            LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
			    mPopView.setVisibility(View.GONE);
			    TextView view = (TextView) mPopView.findViewById(R.id.poi_lat);
			    TextView view1 = (TextView) mPopView.findViewById(R.id.poi_lng);
			    TextView poi_time = (TextView) mPopView.findViewById(R.id.poi_time);
			    TextView poi_type = (TextView) mPopView.findViewById(R.id.poi_type);
			    TextView view2 = (TextView) mPopView.findViewById(R.id.poi_source);
			    TextView poi_now = (TextView) mPopView.findViewById(R.id.poi_now);
			    
			    poi_type.setText(locType.toString());
			    poi_time.setText(time.toString());
			    poi_now.setText(address.toString());
			    
			    Drawable marker = getResources().getDrawable(R.drawable.icon_locus);
			    // Places the single last-position marker after clearing any overlays the map
			    // already had.
			    OverItem overItem = new OverItem(marker, map,  Double.parseDouble(lat),Double.parseDouble(lng));
			    
			    map.getOverlays().clear();
			    map.getOverlays().add(overItem);
		    }
	  }
	  
	/**
	 * Looks up the map and buttons, builds the focusable date-range popup and sets default times
	 * and dialog values.
	 */
	private void initView(){
		map = (MapView) findViewById(R.id.location_mapview);
		btn = (Button) findViewById(R.id.mapSearchBtn);
		backBtn = baseLayout.leftButton;
		
		recordWindowView = getLayoutInflater().inflate(
				R.layout.select_date_pop_window, null, false);
		recordMCWindow = new PopupWindow(recordWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		recordMCWindow.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.rounded_corners_pop));
		
		startTimeEdit = (EditText) recordWindowView.findViewById(R.id.starttimeEdit);
		sdayBtn = (Button) recordWindowView.findViewById(R.id.sdayBtn);
		stimeBtn = (Button) recordWindowView.findViewById(R.id.stimeBtn);
		
		endTimeEdit = (EditText) recordWindowView.findViewById(R.id.endtimeEdit);
		edayBtn = (Button) recordWindowView.findViewById(R.id.edayBtn);
		etimeBtn = (Button) recordWindowView.findViewById(R.id.etimeBtn);
		
		searchBtn = (Button) recordWindowView.findViewById(R.id.searchBtn);
		clearBtn = (Button) recordWindowView.findViewById(R.id.clearBtn);
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sfull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Defaults to the range from midnight today up to the current second.
		startTimeEdit.setText(sf.format(new Date())+" 00:00:00");
		endTimeEdit.setText(sfull.format(new Date()));
		
		// Splits "yyyy-MM-dd" into year, month and day; the month is lowered by one for the
		// dialog, whose months are zero-based.
		String time = sf.format(new Date());
		String[] array = time.split("-");
		int y = Integer.valueOf(array[0]);
		int m = Integer.valueOf(array[1]); 
		int d = Integer.valueOf(array[2]);
		datePickerDialog = new DatePickerDialog(SearchLocusActivity.this, sdayChangeListener , y, m-1, d);
		// Hour and minute come from the current time; the final true makes the time dialog use the
		// 24-hour view.
		String[] hmsArray = sfull.format(new Date()).split(" ")[1].split(":");
		int h = Integer.valueOf(hmsArray[0]);
		int mm = Integer.valueOf(hmsArray[1]);
		timePickerDialog = new TimePickerDialog(SearchLocusActivity.this, timeChangeListener, h, mm, true);
		
		map.getController().setZoom(13.0f);
	}
	
	private void setListeners() {
		sdayBtn.setOnClickListener(clickListener);
		stimeBtn.setOnClickListener(clickListener);
		edayBtn.setOnClickListener(clickListener);
		etimeBtn.setOnClickListener(clickListener);
		searchBtn.setOnClickListener(clickListener);
		clearBtn.setOnClickListener(clickListener);
		btn.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
	}

	/**
	 * Shares submitResult between onStart, which fills it, and onFinish, which parses it.
	 */
	private AsyncDataLoader.Callback asyncSearchlocusCallback = new AsyncDataLoader.Callback() {

		// Runs before onStart; progressDialog is dismissed in onFinish on each path.
		@Override
		public void onPrepare() {
			progressDialog = ProgressDialog
					.show(SearchLocusActivity.this,
							getString(R.string.wenxintishi),
							getString(R.string.searching_locus));
		}

		@Override
		public void onStart() {
			try {
				String stime = startTimeEdit.getText().toString();
				String etime = endTimeEdit.getText().toString();
				//拼成发送到服务器的字符串，imei和key为系统参数，其余为查询条件
				String param = "{'imei':'"+ Global.getImei() +"','key':'"+
								Global.KEY +"','terminal_id':'"+String.valueOf(terminalID)
								+"','stime':'"+stime +"','etime':'"+etime+"'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				
				//再把上面拼好的字符串发送到服务器
				submitResult = httpPostService.Post("service/mobilelocus/loadterminallocus", parameter);
								
			} catch (Exception e) {
				// Any failure in building or posting leaves submitResult null, which onFinish then
				// passes to the result check.
				submitResult = null;
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			try {
				System.out.println("-----------返回的轨迹内容是:"+submitResult);
				// A false result leaves the map empty apart from dismissing the dialog; a JSON
				// error inside the try dismisses the progress dialog in the catch.
				boolean submitFlg  = Validate.getInstance().checkResultNomsg(submitResult,
						SearchLocusActivity.this);
				if (submitFlg) {//成功时，每条轨迹包含7个参数，分别取出即可使用
					// Each array element must carry all seven keys; a missing key or wrong type
					// throws a JSONException, which the catch below turns into a dismissed dialog
					// and a not-found toast.
					JSONArray jsonArray = JsonUtils.getJSONArray("data", submitResult);

					List<LocusVO> locusList = new ArrayList<LocusVO>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objData = jsonArray.getJSONObject(i);
						LocusVO vo = new LocusVO();

						vo.setAddress(objData.getString("address"));
						vo.setId(objData.getLong("id"));
						vo.setLat(objData.getDouble("lat"));
						vo.setLng(objData.getDouble("lng"));
						vo.setLocSource(objData.getString("locSource"));
						vo.setLocType(objData.getString("locType"));
						vo.setTime(objData.getString("time"));
						
						locusList.add(vo);
					}	
					// An empty data array shows the not-found toast instead of drawing.
					if(locusList.size()>0){
						// A local controller, separate from the static mMapController field.
						MapController mMapController = map.getController();
						LocusVO centerLocus = locusList.get(0);
						// GeoPoint takes integer micro-degrees, so degrees are scaled by 1E6 and
						// truncated, e.g. 39.9 becomes 39900000.
						GeoPoint centerCenter = new GeoPoint((int)(centerLocus.getLat()*1E6), 
												(int)(centerLocus.getLng()*1E6));
						mMapController.setCenter(centerCenter);
						mMapController.setZoom(14.0f);
						
						Drawable startMark = getResources().getDrawable(R.drawable.start);
						// Bounds set to the intrinsic size with the origin at 0,0 give each marker
						// its full image size.
						startMark.setBounds(0, 0, startMark.getIntrinsicWidth(), startMark.getIntrinsicHeight());
						Drawable endMark = getResources().getDrawable(R.drawable.end);
						endMark.setBounds(0, 0, endMark.getIntrinsicWidth(), endMark.getIntrinsicHeight());
						PoiOverLay startOver = new PoiOverLay(startMark, map, centerLocus.getLat(), centerLocus.getLng());
						// The last point marks the end; with one point, start and end markers sit
						// on the same spot.
						LocusVO lastLocus = locusList.get(locusList.size()-1);
						PoiOverLay endOver = new PoiOverLay(endMark, map, lastLocus.getLat(), lastLocus.getLng());
						map.getOverlays().add(startOver);
						map.getOverlays().add(endOver);
						
						LocusOverlay locusOverlay = new LocusOverlay(map,locusList);
						map.getOverlays().add(locusOverlay.draeLine());
						
						Drawable marker = getResources().getDrawable(R.drawable.marksnew);
						// Overlays are added in order start, end, line, then the per-point items.
						map.getOverlays().add(new OverItem(marker,map,locusList));
						
						// Redraws the map so the overlays added above appear.
						map.refresh();
						progressDialog.dismiss();
					}else{
						BriroroToast.show(SearchLocusActivity.this, getString(R.string.nofound_locus));
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				BriroroToast.show(SearchLocusActivity.this, getString(R.string.nofound_locus));
			}
		}
	};
  
	/**
	 * Always false.
	 */
	protected boolean isRouteDisplayed(){
		return false;
	}
	
	  @Override
	  protected void onDestroy()
	  {
	    // Releases the map and the location tools, then clears the static references so they do
	    // not keep views of the destroyed instance.
	    map.destroy();
	    bmt.destory();
	    if (mMapController != null) {
	    	mMapController = null;
	    }
	    if (mPopView != null) {
	    	mPopView = null;
	    }
	    isLocus = false;
	    super.onDestroy();
	  }
	  @Override
	  protected void onPause()
	  {
	    // The map and the location tools are paused before the superclass call.
	    map.onPause();
	    bmt.pause();
	    super.onPause();
	  }
	  @Override
	  protected void onResume()
	  {
	    // The map and the location tools resume before the superclass call.
	    map.onResume();
	    bmt.resume();
	    super.onResume();
	  }

}
