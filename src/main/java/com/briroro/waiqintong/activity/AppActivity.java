/*
 * Home screen of the micro-apps: each tile layout opens another screen through Windows, and one
 * tile appears only for certain company IDs. onCreate loads Settings and creates the HTTP service
 * before initView runs. initView reads the saved company ID and version name and may start an
 * AsyncDataLoader with versionCallback, which posts the phone model and installed version to the
 * server through httpPostService. When the reply passes Validate, the installed version is saved,
 * so the report is sent again only after the installed version changes. A local draft database is
 * opened as the screen is created.
 */
package com.briroro.waiqintong.activity;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DraftDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;

/**
 * 微应用
 * 
 */
public class AppActivity extends BaseActivity {
	/** 申请 **/
	private LinearLayout applyLayout;
	/** 轨迹上传 **/
	private LinearLayout locationUploadLayout;
	/** 轨迹查询 **/
	private LinearLayout locationSearchLayout;
	/** 工作拜访 **/
	private LinearLayout visitLayout;
	/** 我的工作日志 **/
	private LinearLayout workLogLayout;
	/** 行政区域表 **/
	private LinearLayout customLayout;
	/** 知识库 **/
	private LinearLayout kbLayout;
	/** 名片库 **/
	private LinearLayout nameCardsLayout;
	/** 工作助手 **/
	private LinearLayout biz_helper_layout;
	/**
	 * Draft database opened in onCreate.
	 */
	private DraftDBService db;
	private HttpPostService httpPostService;

	/**
	 * Written by versionCallback's onStart with the server reply and checked in its onFinish; it
	 * stays "" if the post throws.
	 */
	private String submitResult = "";
	/**
	 * Installed versionName read in initView; the version callback sends it and, on success, saves
	 * it as the stored version.
	 */
	private String relVersion = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.app);
		this.setTitleBar("", this
				.getString(R.string.myapp), "");
		// Must run before initView, which reads the company ID and the stored version name from
		// Settings.
		Settings.setSettings(this);
		// Created before initView because initView may start the version upload, which posts
		// through this service.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,this);

		initView();
		setListeners();
		//打开本地草稿数据库
		db = new DraftDBService(this);
		db.open();
		
	}

	/**
	 * 设置侦听器
	 */
	private void setListeners() {
		locationUploadLayout.setOnClickListener(clickListener);
		workLogLayout.setOnClickListener(clickListener);
		applyLayout.setOnClickListener(clickListener);
		visitLayout.setOnClickListener(clickListener);
		customLayout.setOnClickListener(clickListener);
		kbLayout.setOnClickListener(clickListener);
		locationSearchLayout.setOnClickListener(clickListener);
		biz_helper_layout.setOnClickListener(clickListener);
		nameCardsLayout.setOnClickListener(clickListener);
	}

	/**
	 * 点击事件侦听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The clicked view's ID picks the Windows method that opens that tile's screen; an ID
			// with no case does nothing.
			switch (v.getId()) {
			// 轨迹上传
			case R.id.location_upload_Layout:
				Windows.getInstance().goLocationUploadActivity(AppActivity.this);
				break;
			// 轨迹查询
			case R.id.location_search_Layout:
				Windows.getInstance().goLocusActivity(AppActivity.this,0l);
				break;
			// 公出/申请
			case R.id.apply_Layout:
				Windows.getInstance().goAuditActivity(AppActivity.this,0l);
				break;
			// 工作拜访
			case R.id.visit_Layout:
				Windows.getInstance().goVisitActivity(AppActivity.this,0l);
				break;
			//我的工作日志
			case R.id.work_log_Layout:
				Windows.getInstance().goWorkLogListActivity(AppActivity.this);
				break;
			//行政区域表
			case R.id.custom_Layout:
				Windows.getInstance().goAreaActivity(AppActivity.this);
				break;
			//名片库
			case R.id.name_cards_layout:
				Windows.getInstance().goNameCardsActivity(AppActivity.this);
				break;
			//工作助手
			case R.id.biz_helper_layout:
				Windows.getInstance().goWorkHelperActivity(AppActivity.this);
				break;
			//知识库
			case R.id.kb_Layout:
				Windows.getInstance().goKbActivity(AppActivity.this);
				break;
			}
		}
	};

	private void initView() {
		biz_helper_layout = (LinearLayout) findViewById(R.id.biz_helper_layout);
		locationUploadLayout = (LinearLayout) findViewById(R.id.location_upload_Layout);
		workLogLayout =(LinearLayout) findViewById(R.id.work_log_Layout);
		applyLayout =(LinearLayout) findViewById(R.id.apply_Layout);
		visitLayout =(LinearLayout) findViewById(R.id.visit_Layout);
		customLayout =(LinearLayout) findViewById(R.id.custom_Layout);
		kbLayout =(LinearLayout) findViewById(R.id.kb_Layout);
		locationSearchLayout =(LinearLayout) findViewById(R.id.location_search_Layout);
		nameCardsLayout =(LinearLayout) findViewById(R.id.name_cards_layout);
		// biz_helper_layout is shown only when the company ID is "33" or "1"; otherwise it keeps
		// the visibility set in the layout. Any exception in this block, such as a missing package
		// entry, is printed and skips the rest of the block.
		try{
			if(Settings.getCompanyID().equals("33")||Settings.getCompanyID().equals("1")){
				biz_helper_layout.setVisibility(View.VISIBLE);
			}
			String locationVersion = Settings.getVersionName();
			PackageInfo info;
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			relVersion = info.versionName;
		 // Example: stored "1.0" and installed "1.1" differ, so the upload runs; after it succeeds
		 // the stored value becomes "1.1" and the next launch skips the upload.
		 if(!locationVersion.equals(relVersion)){//版本号不一致
			 new AsyncDataLoader(versionCallback).execute();
		  }
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * 上传并保存版本号
	 */
	private AsyncDataLoader.Callback versionCallback = new AsyncDataLoader.Callback() {
		
		@Override
		public void onPrepare() {
			
		}
		
		@Override
		public void onStart() {
			try{
				String mobileVersion=	Build.MODEL;
				// The parameter is a single-quoted, JSON-like string built by concatenation and
				// sent as the one form field "param".
				String param = "{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','mobileVersion':'"+mobileVersion+"','softVersion':'"+relVersion+"'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post("service/mobileterminal/updateVersion",
						parameter);
			}catch (Exception e){
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFinish() {
			try{
				// The version is saved only when checkIsNull returns true for the reply; otherwise
				// the stored value is unchanged and the next launch tries again.
				if (Validate.getInstance().checkIsNull(submitResult,
						AppActivity.this)) {
					Settings.setVersionName(relVersion);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	};
	
}
