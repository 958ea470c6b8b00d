/*
 * Backs the settings screen: initView looks up the rows and setListeners binds every row and the
 * logout button to one shared click listener, so initView must run first. Most rows open another
 * screen through Windows; the version row runs a loader whose callbacks show a loading overlay,
 * post to a version service, compare the reply with the installed versionCode and show an update
 * dialog or a toast. Logout asks for confirmation, then starts a logout post, clears the stored
 * login flags and closes the screen. Both loaders write the shared submitResult field.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private LinearLayout myprofileLayout;
	private LinearLayout aboutLayout;
	private LinearLayout checkVersionLayout;//检查版本状态
	private LinearLayout locationLayout;
	private LinearLayout tsettingLayout;
	private LinearLayout changepswd;
	private LinearLayout flowLayout;//流量统计
	private LinearLayout draftsLayout;//草稿箱
	private LinearLayout paramLayout;
	private ScrollView scrollLayout;
	
	private Button outLoginButton;

	/**
	 * Built once in onCreate; the version callback picks which one to show, and both lead to the
	 * update screen and close this activity.
	 */
	private AlertDialog alertMustDialog;
	private AlertDialog alertNoMustDialog;
	
	private HttpPostService httpPostService = null;
	/**
	 * Raw reply text that onStart writes and onFinish then reads, shared by the version check and
	 * the logout callback.
	 */
	private String submitResult;

	/**
	 * Guards the logout button: clicks only act while this is "Y", and outCallback sets it to "N"
	 * for the length of a logout request.
	 */
	private String is_outLogin = "Y";
	/**
	 * Set once a version result toast has been shown, so the catch block in onFinish does not show
	 * a second one.
	 */
	private boolean isToast = false;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		setView(R.layout.setting);
		setTitleBar("", getString(R.string.setting), "");
		// Views must be looked up before setListeners, or it would call setOnClickListener on null
		// fields.
		initView();
		setListeners();
		
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		Settings.setSettings(this);
		
		//版本更新
		alertMustDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(getString(R.string.new_version))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Windows.getInstance().goUpdateActivity(SettingActivity.this);
						SettingActivity.this.finish();
					}
				}).create();
		
		// Unlike alertMustDialog this one has a cancel button, whose empty handler only dismisses
		// the dialog.
		alertNoMustDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(getString(R.string.new_version))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Windows.getInstance().goUpdateActivity(SettingActivity.this);
						SettingActivity.this.finish();
					}
				}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}

				}).create();
	}

	/**
	 * One listener serves every row and dispatches on the clicked view id; ids with no case are
	 * ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.taskLayout:
				Windows.getInstance().goAboutActivity(SettingActivity.this);
				break;
			case R.id.my_content_Layout:
				Windows.getInstance().goMyProfileViewActivity(SettingActivity.this);
				break;
			case R.id.changepswd:
				Windows.getInstance().goChangePswdActivity(SettingActivity.this);
				break;
			case R.id.Layout:
				Windows.getInstance().goTSttingActivity(SettingActivity.this);
				break;
			case R.id.checkVersionLayout:
				// A new loader is created per click, since the same callback object is reused for
				// each check.
				new AsyncDataLoader(asyncCallback).execute();
				break;
			case R.id.locationLayout:
				Windows.getInstance().goFeedBackActivity(SettingActivity.this);
				break;
			case R.id.draftsLayout:
				Windows.getInstance().goDraftsActivity(SettingActivity.this);
				break;
			case R.id.flowLayout:
				Windows.getInstance().goFlowStatisticsActivity(SettingActivity.this);
				break;
			case R.id.outLogin:
				if(is_outLogin.equals("Y")){
					outLogin();
				}
				break;
			}
		}
	};
	
	/**
	 * Version check: onStart posts the platform and app key, onFinish validates the reply and
	 * decides between an update dialog and a toast.
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		public void onPrepare() {
			// The loading window is placed with the param layout and scroll view, and onFinish
			// removes it with the same pair.
			Briroro.getInstance().addLoadingWin(SettingActivity.this,paramLayout, scrollLayout,getString(R.string.compare_twoversion));
		}

		public void onStart() {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobiletype", "ANDROID");
				map.put("appkey", "YOUR_APP_KEY");
				HttpPostService httpPostService2 = new HttpPostService("http://version.example/", SettingActivity.this);
				submitResult = httpPostService2.Post("version", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The overlay is removed before parsing, so it goes away even if the reply fails to parse.
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, scrollLayout);
			try {
				boolean submitFlg;
				
				// If onStart threw, submitResult may still hold an earlier reply or null; a false
				// result here leads to the exception toast.
				submitFlg = Validate.getInstance().checkResult(submitResult,SettingActivity.this);
				
					if(submitFlg){
						JSONObject dataObj = JsonUtils.getJSONObject("data",submitResult);
						String time = dataObj.getString("redate");
						String isMust = "N";
						String versionCode = dataObj.getString("versionnumber");
						String remark = dataObj.getString("remark");
						String url = dataObj.getString("fileid");
						
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
						int locationVersionCode = packInfo.versionCode;
						
						// Join the digits of the dotted version number to compare with the installed versionCode
						String[] temp = versionCode.split("\\.");
						 // For example "1.2.3" splits into 1, 2 and 3 and joins to "123", which is
						 // compared with an installed versionCode of, say, 122.
						 String tempStr = "";
						 for (int i = 0; i < temp.length; i++) {
							 tempStr += temp[i];
						}
						 
						 
						// A version string with non-digit parts makes Integer.valueOf throw, which
						// lands in the catch below.
						if (Integer.valueOf(tempStr)>locationVersionCode) {
							// The update details are saved as a single-quoted JSON-like string
							// before any dialog is shown.
							Settings.setVersionCode("{'time':'" + time + "','is_must_update':'" + isMust+ "','version_code':'" 
									+ versionCode + "','remark':'" + remark+ "','url':'" + url + "'}");
							// isMust is fixed to "N" above, so this branch shows the cancellable
							// dialog.
							if ("Y".equals(isMust)) {
								alertMustDialog.show();
							} else {
								alertNoMustDialog.show();
							}
						}else {
							BriroroToast.show(SettingActivity.this, getString(R.string.is_newversion));
							isToast = true;
						}
					}else{
						BriroroToast.show(SettingActivity.this, getString(R.string.versionmsg_exception));
						isToast = true;
					}
					
			} catch (Exception e) {
				e.printStackTrace();
				// Only toasts if no result toast was shown; once isToast is true it stays true for
				// this activity.
				if(!isToast){
					BriroroToast.show(SettingActivity.this, getString(R.string.versionmsg_exception));
				}
			}

		}
	};
	
	private void setListeners() {
		myprofileLayout.setOnClickListener(clickListener);
		aboutLayout.setOnClickListener(clickListener);
		flowLayout.setOnClickListener(clickListener);
		outLoginButton.setOnClickListener(clickListener);
		tsettingLayout.setOnClickListener(clickListener);
		checkVersionLayout.setOnClickListener(clickListener);
		locationLayout.setOnClickListener(clickListener);
		changepswd.setOnClickListener(clickListener);
		draftsLayout.setOnClickListener(clickListener);
	}
	
	
	/**
	 * Logout request: blocks further logout clicks while running and posts the key and device IMEI
	 * to the logout service.
	 */
	private AsyncDataLoader.Callback outCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
			is_outLogin = "N";
		}

		public void onStart() {
			try {
				// The parameter is built as a single-quoted JSON-like string and sent under the
				// one form field "param".
				String param_str = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "'}" ;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("param", param_str);
				submitResult = httpPostService.Post("service/mobileterminal/loginout", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onFinish() {
			// Re-enables the logout button once the request is done.
			is_outLogin = "Y";
		}
	};
	
	
	
	
	/**
	 * Confirmation dialog; only the OK button starts logging out, and cancel just closes it.
	 */
	private void outLogin() {
		new AlertDialog.Builder(SettingActivity.this)
				.setTitle(this.getString(R.string.attention))
				.setMessage(this.getString(R.string.sure_loginout))
				.setPositiveButton(R.string.ok, outLoginListener)
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	DialogInterface.OnClickListener outLoginListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The request is started before the login flags are cleared and the activity is
			// finished, so it does not wait for the server reply.
			new AsyncDataLoader(outCallback).execute();
			Settings.setIsLogin(false);
			Settings.setAutoLogin(false);
			SettingActivity.this.finish();
		}
	};
	
	
	private void initView() {
		tsettingLayout = (LinearLayout) findViewById(R.id.Layout);
		myprofileLayout = (LinearLayout) findViewById(R.id.my_content_Layout);
		aboutLayout = (LinearLayout) findViewById(R.id.taskLayout);
		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		outLoginButton = (Button) findViewById(R.id.outLogin);
		checkVersionLayout = (LinearLayout) findViewById(R.id.checkVersionLayout);
		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		changepswd = (LinearLayout) findViewById(R.id.changepswd);
		draftsLayout  = (LinearLayout) findViewById(R.id.draftsLayout);
		
		// These two views host the loading overlay shown during the version check.
		paramLayout = (LinearLayout) findViewById(R.id.setting_menu_view_param_layout);
		scrollLayout = (ScrollView) findViewById(R.id.scrollView);
	}
}
