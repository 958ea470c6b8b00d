/*
 * Lets the user attach a located address to a client and send it to the server. onCreate builds
 * the views, the HTTP service and the Baidu location tools, then starts one location fix. The
 * location callback stores longitude, latitude and address, and posts to two handlers that update
 * the views. Tapping the name row opens CustomerSelectActivity, whose result supplies the name and
 * client id. The create button goes through checkIsNull, which requires a longitude and an id
 * before posting the mark on a background loader and showing a toast on success.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.dialog.ShowMessage;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;

public class CustomerMarkActivity extends BaseActivity {
	
	private Button back;
	private Button create;
	private LinearLayout customer_name_layout;//客户名称layout
	private TextView storename_text;//客户名称
	private TextView markaddress_text;//标注地址
	private ProgressBar pg;
	private ImageView markaddressView;//标注图标
	private HttpPostService httpPostService = null;
	private ProgressDialog longDlg=null;//进度框
	/**
	 * Raw server response, written in onStart and read in onFinish.
	 */
	private String submitResult;//返回结果
	private int screenWidth = 0;
	/**
	 * Client id taken from the selection result; it stays null until a client is picked, and while
	 * it is null submission is blocked.
	 */
	private Long id;
	private Handler myHandler;
	private Handler pgHandler;
	/**
	 * This stays empty until a fix arrives; checkIsNull uses its emptiness to decide whether the
	 * user still has to locate.
	 */
	private String getX = "";//获取经度
	private String getY = "";//获取纬度
	/**
	 * Address from the last fix; it may be null or empty, which pgHandler reports as a failure
	 * when the message code is 2.
	 */
	private String getAddress;
	private BaiduMapTools bmt;
	/**
	 * 0 before any fix, 2 after a location callback.
	 */
	private int GpsStatus = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		setView(R.layout.biz_jh_customer_mark);
		setTitleBar(getString(R.string.title_back), "\u5ba2\u6237\u6807\u6ce8", "");
		initView();
		setListeners();
		// Requests are posted to paths relative to Global.S2M_SERVER_PATH.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		// The tools deliver fixes to callback, a field that is initialised before onCreate runs.
		bmt=new BaiduMapTools(callback);
		bmt.init(getApplicationContext());
		dingWei();//打开定位并且自动定位一次
	}
	
	private void initView(){
		back=baseLayout.leftButton;
		create=(Button) findViewById(R.id.create_mark);
		storename_text=(TextView) findViewById(R.id.storename_text);
		markaddressView=(ImageView) findViewById(R.id.markaddress_btn);
		customer_name_layout=(LinearLayout) findViewById(R.id.customer_name_layout);
		markaddress_text=(TextView)findViewById(R.id.markaddress_text);
		pg=(ProgressBar) findViewById(R.id.pg);
		storename_text.setWidth(screenWidth/3);
		markaddress_text.setWidth(screenWidth/3);
		// Both handlers are created on the main thread, so their handleMessage runs there and the
		// location callback reaches the views through them.
		myHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				// Writes whatever address the last fix gave, without looking at the message code.
				markaddress_text.setText(getAddress);
			}	
		};
		
		pgHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				pg.setVisibility(View.GONE);
				markaddressView.setVisibility(View.VISIBLE);
				// Code 1 follows a good fix, 2 a null location and 3 an exception. All three hide
				// the spinner and show the locate icon, but only code 2 with no address writes the
				// failure text.
				if(msg.what==2){
					if(TextUtils.isEmpty(getAddress)){
						markaddress_text.setText("\u5b9a\u4f4d\u5931\u8d25\uff01");
					}
				}
			}
			
		};
	}
	
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		markaddressView.setOnClickListener(clickListener);
		customer_name_layout.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.customer_name_layout:  //startActivityForResult 代表要求选择客户的请求
				Intent selectIntent=new Intent(CustomerMarkActivity.this,CustomerSelectActivity.class);
				// Request code 10; onActivityResult checks only the result code, not this request
				// code.
				startActivityForResult(selectIntent, 10);
				break;
			case R.id.markaddress_btn:
				// Tapping the icon asks for another fix, since the callback pauses location after
				// each result.
				bmt.beginLocal();
				break;
			case R.id.create_mark:
				checkIsNull();
				break;
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 is handled, and data is used without a null check. A result without
		// a name keeps the earlier name and id.
		if(10 == resultCode)//选择客户页面返回的结果码
		{
			String result=data.getExtras().getString("storename");
			if(!TextUtils.isEmpty(result)){
				storename_text.setText(result);
				id = data.getExtras().getLong("customerID");
			}
		}
	}
	
	private AsyncDataLoader.Callback asyncRequestCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			longDlg = ProgressDialog.show(CustomerMarkActivity.this, "",
					"\u6b63\u5728\u65b0\u5efa\u6807\u6ce8\uff0c\u8bf7\u7a0d\u7b49 \u2026", true, true);
		}

		@Override
		public void onStart() {
			// The request body is a hand-built string with single quotes; quotes and backslashes in
			// the name and address are escaped. id is non-null here because checkIsNull ran first.
			String param = "{'imei':'" + Global.getImei() + "','storename':'"
					+ JsonUtils.escape(storename_text.getText().toString()) 
					+ "','address':'" + JsonUtils.escape(markaddress_text.getText().toString())
					+ "','Longitude':'" + getX 
					+ "','Latitude':'" + getY
					+ "','id':'" + String.valueOf(id)
					+ "'}";			
			// The hand-built JSON text is sent as a single form field named param.
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);
			// This runs inside the loader's onStart; the response string is checked afterwards in
			// onFinish.
			submitResult = httpPostService.Post(
					"bizjh/bizjhclientinfo/updateClientinfoMark", parameter);
			System.out.println("\u8fd4\u56de\u7ed3\u679c " + submitResult);
		}
		
		@Override
		public void onFinish() {
			longDlg.dismiss();
			// Validate decides from the response whether the request succeeded; the success toast
			// is shown only when it passes.
			if (Validate.getInstance().checkThrough(submitResult,
					CustomerMarkActivity.this)) {
					BriroroToast.show(CustomerMarkActivity.this,"\u65b0\u589e\u6807\u6ce8\u6210\u529f");
					}
			}
	};
	
	private void checkIsNull(){
		// Location is checked before the client, so with neither set the user is first asked to
		// locate.
		if(!TextUtils.isEmpty(getX)){
			if(id !=null){
				//请求上传
				new AsyncDataLoader(asyncRequestCallback).execute();
			}else{
				BriroroToast.show(this,"\u8bf7\u9009\u62e9\u5ba2\u6237");
			}
		}else{
			BriroroToast.show(this,"\u8bf7\u70b9\u51fb\u5b9a\u4f4d\u56fe\u6807\u8fdb\u884c\u5b9a\u4f4d");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where bmt was never created.
		if(bmt!=null){
			bmt.destory();
		}
	}
	
	//自动定位
	public void dingWei(){
		bmt.beginLocal();//打开定位并且自动定位一次
	}
	
	/**
	 * GPS定位
	 */
	MapCallback callback=new MapCallback(){

		@Override
		public void result(BDLocation locData) {
			// Location is paused on every result, so a new fix needs another beginLocal call,
			// which the locate icon makes.
			bmt.pause();
			GpsStatus = 2;
			try{
				if(null != locData){
					// Coordinates are kept as decimal strings and sent unchanged in the request.
					getX = String.valueOf((locData.getLongitude()));// 经度
					getY = String.valueOf((locData.getLatitude()));// 纬度
					getAddress = locData.getAddrStr();
					myHandler.sendEmptyMessage(1);
					pgHandler.sendEmptyMessage(1);
				}else{
					pgHandler.sendEmptyMessage(2);
					ShowMessage.showMessage(CustomerMarkActivity.this, "\u83b7\u53d6\u4e0d\u5230\u4f4d\u7f6e\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				}
			}catch (Exception e) {
				pgHandler.sendEmptyMessage(3);
				ShowMessage.showMessage(CustomerMarkActivity.this, "\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f\u65f6\u53d1\u751f\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01");
			}
		}		
	};
	
	/**
	 * 开启GPS回调
	 */
	DialogInterface.OnClickListener openGpsListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Windows.openGPS(CustomerMarkActivity.this);
		}
		
		
	};

}
