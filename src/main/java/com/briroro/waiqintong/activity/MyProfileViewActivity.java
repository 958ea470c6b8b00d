/*
 * Shows the cached profile read-only and refreshes it from the server. onCreate builds the layout,
 * starts an AsyncDataLoader and registers freshReceiver, which reruns the same callback whenever
 * action_reload_page arrives, for example after a save on the edit page. The callback's onStart
 * refetches the profile into Settings only when the cached mobiletype is "1". onFinish then reads
 * Settings back and fills the text views and the portrait. The edit button hands vo to the edit
 * page and closes this one.
 */
package com.briroro.waiqintong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.MyProfileVO;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class MyProfileViewActivity extends BaseActivity {

	private Button back, edit;
	
	private TextView nameView, mobileView, nickeView, sexView, emailView, areaView, autographView;
	private ImageView userImg;
	
	private LinearLayout paramLayout, layoutView;
	private String submitResult;
	
	private AsyncImageLoader asyncImageLoader 	= AsyncImageLoader.getInstance();
	
	private int screenWidth 				= 0;
	private HttpPostService httpPostService	= null;
	/**
	 * vo is replaced by the cached profile in onCreate and again in each onFinish; the click
	 * handler passes on whatever it holds at that moment.
	 */
	private MyProfileVO vo = new MyProfileVO();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 载入缓存
		 */
		Settings.setSettings(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// setView must come before initView so that findViewById finds the layout's views.
		setView(R.layout.my_profile_view);
		setTitleBar(getString(R.string.title_back), getString(R.string.mydata), getString(R.string.title_edit));
		initView();
		vo = Settings.getMyProfileVO() ;
		setListeners();
		
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		// This is the first load; later loads reuse the same callback through freshReceiver.
		new AsyncDataLoader(asyncCallback).execute();
		
		//注册页面刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_reload_page");
		// The registration here is paired with unregisterReceiver in onDestroy, so the receiver
		// lives exactly as long as the activity.
		registerReceiver(freshReceiver, filter);
	}
	
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("action_reload_page")) {
				System.out.println("=========成功1=========");
				new AsyncDataLoader(asyncCallback).execute();
			}
		}
	};
	@Override
	protected void onDestroy() {
		unregisterReceiver(freshReceiver);
		super.onDestroy();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.user_head_ico: {
					// Tapping the head icon opens the image viewer with the current vo's image
					// name and server id.
					Briroro.getInstance().imageViewActivity(MyProfileViewActivity.this, vo.getHeadImage(), vo.getServerId());
					break;
				}
				case R.id.titleBack: {
					finish();
					break;
				}
				// titleSave is the id of the right title button, which this page labels
				// title_edit.
				case R.id.titleSave:{
					Briroro.getInstance().showMyProfile(MyProfileViewActivity.this, vo);
					finish();
					break;
				}
			}
		}
	};
	
	private void setListeners() {
		back.setOnClickListener(clickListener);
		edit.setOnClickListener(clickListener);
		userImg.setOnClickListener(clickListener);
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(MyProfileViewActivity.this, paramLayout, layoutView, getString(R.string.loading_mydata));
		}
		
		public void onStart() {
			// Any other mobiletype, including null, skips the network call, and onFinish shows the
			// cache as it stands.
			if ("1".equals(Settings.getMyProfileVO().getMobiletype())) {
				getMyProfile();//更新缓存 
			}	
		}
		
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, layoutView);
			vo = Settings.getMyProfileVO();
			nameView.setText(vo.getName());
			mobileView.setText(vo.getMobile());
			nickeView.setText(vo.getNicke());
			sexView.setText(vo.getSex());
			emailView.setText(vo.getEmail());
			areaView.setText(vo.getArea());
			autographView.setText(vo.getAutograph());
			// A null or empty image name falls back to the default header drawable; a malformed
			// URL is only logged.
			if(vo.getHeadImage() != null && !vo.getHeadImage().equals("")){
				try {
					asyncImageLoader.loadPortrait(vo.getServerId(), new URL("http://file.server.example/wqt_fserver/topimg/"+vo.getHeadImage()), userImg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				userImg.setImageResource(R.drawable.header);
			}
			
		}
	};
	
	
	private void getMyProfile() {
		
		// The param is built by string concatenation with single-quoted values, carrying only imei
		// and key.
		String param = "{'imei':'"+Global.getImei()+"','key':'"+ Global.KEY+"'}";
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("param", param);
		this.submitResult = httpPostService.Post("service/mobileterminal/getmobileterminal", parameter);
		
		// When the check fails, the cached profile is left untouched.
		boolean submitFlg = Validate.getInstance().checkResult(submitResult, MyProfileViewActivity.this);
		System.out.println("-------------------------返回的结果是:"+submitResult);
		if(submitFlg) {
			JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
			Long serviceId = JsonUtils.getLong("id",dataObj);
			String name = JsonUtils.getString("name",dataObj);
			String email = JsonUtils.getString("email",dataObj);
			String mobile = JsonUtils.getString("mobile",dataObj);
			// The server's "nike" key is stored as the VO's nicke value.
			String nike = JsonUtils.getString("nike",dataObj);
			String topimg = JsonUtils.getString("topimg",dataObj);
			String sex = JsonUtils.getString("sex",dataObj);
			String area = JsonUtils.getString("area",dataObj);
			String autograph = JsonUtils.getString("autograph",dataObj);
			String mobiletype = JsonUtils.getString("mobiletype",dataObj);
			
			// These setters write into the object currently held by the vo field; areaId is not
			// set, so it keeps whatever that object already held.
			vo.setName(name);
			vo.setMobile(mobile);
			vo.setServerId(serviceId);
			vo.setEmail(email);
			vo.setNicke(nike);
			vo.setHeadImage(topimg);
			vo.setSex(sex);
			vo.setArea(area);
			vo.setAutograph(autograph);
			vo.setMobiletype(mobiletype);
			Settings.setMyProfile(vo);
		}
	}
	
	private void initView() {
		this.back = baseLayout.leftButton;
		this.edit = baseLayout.rightButton; 
		
		paramLayout = (LinearLayout)findViewById(R.id.window_home_layout);
		layoutView  = (LinearLayout)findViewById(R.id.write_worklog_slayout);
		nameView = (TextView)findViewById(R.id.nameView);
		mobileView = (TextView)findViewById(R.id.mobileView);
		nickeView = (TextView)findViewById(R.id.nicke_name);
		sexView = (TextView)findViewById(R.id.sex);
		emailView = (TextView)findViewById(R.id.email);
		areaView = (TextView)findViewById(R.id.area);
		autographView = (TextView)findViewById(R.id.autograph);
		// Half the screen width, e.g. a 1080 px wide screen gives 540 px.
		autographView.setWidth(screenWidth/2);
		userImg = (ImageView)findViewById(R.id.user_head_ico);
		
	
	}
	
}
