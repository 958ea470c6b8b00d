/*
 * Gathers a new customer's store details and a located position, then posts them to the server as
 * one parameter. onCreate measures the screen, builds the views and wires the listeners, then
 * starts locating at once. The map callback fills the longitude, latitude and address fields and
 * signals two handlers that update the views. Save runs checkIsNull, which requires a location and
 * five filled fields before starting an AsyncDataLoader. That loader's onPrepare shows a dialog,
 * onStart builds the parameter and stores the server reply in submitResult, and onFinish checks
 * that reply.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;

/**
 * 新建客户
 */
public class AddCustomerActivity extends BaseActivity{
	private Button back;
	private Button save;
	private EditText storename_edit;//店名
	private EditText storeaddress_edit;//地址
	private EditText contacts_edit;//联系人
	private EditText tel_edit; //联系方式
	private TextView storetype_text; //店铺类型
	private ImageView markaddressView;//位置获取按钮
	private TextView markaddress_text;//标注地点
	private EditText area_edit;//经销区域
	private ProgressBar pg;
	
	private BaiduMapTools bmt; 
	
	private RadioGroup countersRadio; //是否有柜台Radio
	private RadioGroup focuslevel_radio;//关注度Radio
	
	/**
	 * Filled in onCreate before initView runs. On a 1080 px wide screen the edits get 540 px, the
	 * marker label 360 px and the popup 540 px.
	 */
	private int screenWidth = 0; //设置editview的宽度
	
	/**
	 * Stays empty until a location arrives, and checkIsNull refuses to save while it is empty.
	 */
	private String getX = "";//定位获取的经度
	private String getY = "";//定位获取的纬度
	/**
	 * Null until the first successful fix; TextUtils.isEmpty treats that null as empty in
	 * pgHandler.
	 */
	private String getAddress;
	
	private View typeView;
	private PopupWindow mPopupWindow;
	
	private RadioButton link_button;//连锁单店
	private RadioButton individual_button;//个体单店
	private RadioButton par_button;//平价卖场
	private RadioButton hospital_button;//医院
	private RadioButton clinic_button;//诊所
	private RadioButton other_button;//其他
	
	private Handler myHandler;
	private Handler pgHandler;
	
	private int GpsStatus=0;
	
	HttpPostService httpPostService = null;
	/**
	 * Written by the loader's onStart and read by onFinish.
	 */
	private String submitResult; //返回结果
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Must be set before initView, because every width in initView derives from it.
	    screenWidth = dm.widthPixels;
	    
		setView(R.layout.biz_jh_add_customer_view);
		setTitleBar(getString(R.string.title_back), "新增客户", "保存");
		initView();
		setListeners();
		
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		
		bmt = new BaiduMapTools(callback);
		// Uses the application context for the map tools; dingWei then asks for a fix, so a
		// position may arrive before the user taps the locate button.
		bmt.init(this.getApplicationContext());
		dingWei();
	}
	private void initView(){
		// The title bar buttons come from the base layout, and clickListener matches them by the
		// ids titleBack and titleSave.
		back = baseLayout.leftButton;
		save =  baseLayout.rightButton;
		
		storename_edit =(EditText)findViewById(R.id.storename_edit);
		storeaddress_edit =(EditText)findViewById(R.id.storeaddress_edit);
		contacts_edit = (EditText)findViewById(R.id.contacts_edit);
		tel_edit =(EditText)findViewById(R.id.tel_edit);
		storetype_text=(TextView)findViewById(R.id.storetype_text);
		area_edit =(EditText)findViewById(R.id.area_edit);
		
		countersRadio =(RadioGroup) findViewById(R.id.counters_radio);
		focuslevel_radio =(RadioGroup)findViewById(R.id.focuslevel_radio);
		
		markaddressView =(ImageView)findViewById(R.id.markaddress_btn);
		markaddress_text =(TextView)findViewById(R.id.markaddress_text);
		
		pg = (ProgressBar)findViewById(R.id.pg);
		
		storename_edit.setWidth(screenWidth/2);
		area_edit.setWidth(screenWidth/2);
		storeaddress_edit.setWidth(screenWidth/2);
		markaddress_text.setWidth(screenWidth/3);
		tel_edit.setWidth(screenWidth/2);
		contacts_edit.setWidth(screenWidth/2);
		
		typeView = getLayoutInflater().inflate(R.layout.biz_jh_store_type_select_item,null,false);
		// The popup is half the screen wide and focusable, with typeView as its content.
		mPopupWindow = new PopupWindow(typeView,screenWidth/2,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
		
		link_button =(RadioButton)typeView.findViewById(R.id.link_button);
		individual_button =(RadioButton)typeView.findViewById(R.id.individual_button);
		par_button =(RadioButton)typeView.findViewById(R.id.par_button);
		hospital_button =(RadioButton)typeView.findViewById(R.id.hospital_button);
		clinic_button =(RadioButton)typeView.findViewById(R.id.clinic_button);
		other_button = (RadioButton)typeView.findViewById(R.id.other_button);
		
		
		// A no-argument Handler binds to the creating thread's looper, here the UI thread, so
		// messages sent from the map callback change views on that thread.
		myHandler = new Handler() {
			public void handleMessage(Message message) {
			    super.handleMessage(message);
			    markaddress_text.setText(getAddress);
			}
	    };
	    // The message codes are 1 for a fix, 2 for a null location and 3 for an exception. Each
	    // code restores the locate button, but only code 2 with no earlier address shows the
	    // failure text.
	    pgHandler = new Handler() {
			public void handleMessage(Message message) {
			    super.handleMessage(message);
			    pg.setVisibility(View.GONE);
			    markaddressView.setVisibility(View.VISIBLE);
			    if(message.what ==2 &&TextUtils.isEmpty(getAddress)){
			    	markaddress_text.setText("定位失败！");
			    }
			}
	    };

	}
	private void setListeners(){
		back.setOnClickListener(clickListener);
		storetype_text.setOnClickListener(clickListener);
		markaddressView.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
		
		link_button.setOnClickListener(rarioListener);
		individual_button.setOnClickListener(rarioListener);
		par_button.setOnClickListener(rarioListener);
		hospital_button.setOnClickListener(rarioListener);
		clinic_button.setOnClickListener(rarioListener);
		other_button.setOnClickListener(rarioListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleBack:
					finish();
					break;
				case R.id.storetype_text://店铺类型下拉框
					mPopupWindow.showAsDropDown(storetype_text);
					break;
				case R.id.markaddress_btn://定位
					bmt.beginLocal();
					break;
				case R.id.titleSave:
					checkIsNull(); //检测是否为空
					break;
			 }
		}
	};
	
	/**
	 * Each choice writes its label into storetype_text and closes the popup. The label text,
	 * spaces included, is later sent unchanged as storetype.
	 */
	private View.OnClickListener rarioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.other_button:
					storetype_text.setText("其 他");
					mPopupWindow.dismiss();
					break;
				case R.id.link_button:
					storetype_text.setText("连锁单店");
					mPopupWindow.dismiss();
					break;
				case R.id.individual_button:
					storetype_text.setText("个体单店");
					mPopupWindow.dismiss();
					break;
				case R.id.par_button:
					storetype_text.setText("平价卖场");
					mPopupWindow.dismiss();
					break;
				case R.id.hospital_button:
					storetype_text.setText("医 院");
					mPopupWindow.dismiss();
					break;
				case R.id.clinic_button:
					storetype_text.setText("诊 所 ");
					mPopupWindow.dismiss();
					break;
			}
		}
	};
	
	/**
	 * 检测是否为空
	 */
	private void checkIsNull() {
		// The location is checked first, so with no fix the field message is never shown. The
		// store type and the radio groups are not checked.
		if(!TextUtils.isEmpty(getX)){
			if(!TextUtils.isEmpty(storename_edit.getText().toString())&&!TextUtils.isEmpty(contacts_edit.getText().toString())
					&&!TextUtils.isEmpty(tel_edit.getText().toString())&&!TextUtils.isEmpty(storeaddress_edit.getText().toString())
					&&!TextUtils.isEmpty(area_edit.getText().toString())){
				AsyncDataLoader asyncAddCustomer = new AsyncDataLoader(asyncRequestCallback); //保存客户信息
				asyncAddCustomer.execute();
			}else{
				BriroroToast.show(this, "所填字段不能为空");
			}
		}else{
			BriroroToast.show(this, "请先获取位置信息");
		}
	}
	
	ProgressDialog longDlg;
	private AsyncDataLoader.Callback asyncRequestCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			
			// The dialog is indeterminate and cancelable, and it is kept in a field so onFinish
			// can dismiss it.
			longDlg = ProgressDialog.show(AddCustomerActivity.this, "", "正在保存数据，请稍等 …",
					true, true);
		}

		@Override
		public void onFinish() {
			longDlg.dismiss();
			// Success depends only on Validate's reading of submitResult. On success the activity
			// closes; on failure the entered data stays for another try.
			if(Validate.getInstance().checkResult(submitResult, AddCustomerActivity.this)){
				BriroroToast.show(AddCustomerActivity.this, "新建客户成功");
				finish();
			}else{
				BriroroToast.show(AddCustomerActivity.this, "新建客户失败");
			}

		}

		@Override
		public void onStart() {
			// getCheckedRadioButtonId returns -1 when nothing is checked, so focuslevel falls back
			// to "A".
			int focuslevel_checkID = focuslevel_radio.getCheckedRadioButtonId(); //关注程度ID
			int counters_checkID = countersRadio.getCheckedRadioButtonId();// 是否有柜台ID
			String focuslevel = "A";
			if(focuslevel_checkID == R.id.a_radio){
				focuslevel = "A";
			}else if(focuslevel_checkID ==R.id.b_radio){
				focuslevel = "B";
			}else if(focuslevel_checkID ==R.id.c_radio){
				focuslevel = "C";
			}
			int counters = 0;
			// Checking counters_radio_is sends 0; anything else, including no selection, sends 1.
			if(counters_checkID == R.id.counters_radio_is){
				counters = 0;
			}else{
				counters = 1;
			}
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// Builds single-quoted JSON-like text by concatenation. User-typed text goes through
			// JsonUtils.escape, while the device id, the codes and the coordinates are inserted as
			// they are. Latitude comes from getY and Longitude from getX, so a longitude of 116.4
			// gives 'Longitude':'116.4'.
			String param = "{'imei':'"+tm.getDeviceId()+"','storename':'"+JsonUtils.escape(storename_edit.getText().toString())+"',"
					+"'focuslevel':'"+focuslevel+"','type':'"+counters+"','storetype':'"+JsonUtils.escape(storetype_text.getText().toString())+"',"
							+"'storeaddress':'"+JsonUtils.escape(storeaddress_edit.getText().toString())+"'," +
									"'contacts':'"+JsonUtils.escape(contacts_edit.getText().toString())+"','tel':'"+JsonUtils.escape(tel_edit.getText().toString())+"',"
											+"'address':'"+JsonUtils.escape(markaddress_text.getText().toString())+"','Latitude':'"+getY+"',"
													+"'Longitude':'"+getX+"','area':'"+JsonUtils.escape(area_edit.getText().toString())+"'}";

			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);
			// Posts to this path under Global.S2M_SERVER_PATH and keeps the raw reply for
			// onFinish.
			submitResult = httpPostService.Post("bizjh/bizjhclientinfo/save",parameter);
			System.out.println("返回结果 "+submitResult);
		}
		
	};

	/** 百度获取位置回调 */
	MapCallback callback = new MapCallback() {
		@Override
		public void result(BDLocation bdMapLocation) {

			// Pauses locating after the first result, so one request gives one fix until
			// beginLocal is called again.
			bmt.pause();
			GpsStatus = 2;
			try {
						if (bdMapLocation != null) {
							
							// String.valueOf keeps the full double text; a latitude of 39.9 is
							// stored as "39.9".
							getX =String.valueOf(bdMapLocation.getLongitude());
							getY =String.valueOf(bdMapLocation.getLatitude());
							getAddress = bdMapLocation.getAddrStr();
							
							// The address update is queued before the progress reset, so on a fix
							// code 1 never shows the failure text.
							myHandler.sendEmptyMessage(1);
							pgHandler.sendEmptyMessage(1);
						} else {
							pgHandler.sendEmptyMessage(2);
							BriroroToast.show(AddCustomerActivity.this, "获取不到位置信息，请稍后再试！");
						}
			} catch (Exception e) {
				// Any exception while reading the location resets the progress with code 3, which
				// shows the toast but leaves the marker label unchanged.
				pgHandler.sendEmptyMessage(3);
				BriroroToast.show(AddCustomerActivity.this, "获取不到位置信息，请稍后再试！");
			}

		}

	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bmt!=null){
			// Releases the map tools when the activity is destroyed; the null check covers the
			// case where onCreate never reached their creation.
			bmt.destory();
		}
	}

	/**
	 * 触发定位
	 */
	public void dingWei() {
		// Does the same as tapping the locate button.
		bmt.beginLocal();
	}


	/** 打开GPS设置 */
	DialogInterface.OnClickListener openGpsListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Opens the GPS settings through Windows.openGPS and ignores which dialog button was
			// pressed.
			Windows.openGPS(AddCustomerActivity.this);
		}
	};

}
