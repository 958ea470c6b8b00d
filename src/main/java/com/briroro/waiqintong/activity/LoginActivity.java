/*
 * Runs the login screen: it checks the typed number, password and company domain, posts them to
 * the server, and on success saves the returned account fields to Settings. It then chains a
 * second request that fetches the company contact list grouped by initial letter. That list
 * replaces the local contact table and the portrait folder, and the background service is started
 * if it is not already running. Finally the main screen opens. Each step is an AsyncDataLoader
 * callback whose onStart stores the raw reply in a field that its onFinish later parses.
 */
package com.briroro.waiqintong.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.services.BackstageService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
	
    /** 记住帐号密码的复选框 */
	private CheckBox autoCb;
	
	/** 输入用户名的输入框 */
	private EditText mobileEdit;
	
	/** 输入密码的输入框 */
	private EditText passwordEdit;
	
	/** 输入集团域名的输入框 */
	private EditText groupEdit;
	
	/** 获取提交返回的结果信息 */
	private String submitResult;
	
	/** 获取初始化数据返回的结果信息 */
	private String initResult;
	
	/** 用户名字符串*/
	private String mobile;
	
	/** 忘记密码的文本 */
	private TextView searchpwdView;
	
	/** 注册账号的文本 */
	private TextView regpwdView;
	
	/** 登录按钮 */
	private ImageButton loginBtn;
	
	/** 体验账号 */
	private TextView testView;
	
	/** 操作数据库的对象 */
	private DBService dbService;
	
	/** 客户端版本号 */
	private String versionName = "";
	
	/** 点击提交按钮时显示的进度条 */
    private ProgressDialog progressDialog;
    
    /**
     * Built in onCreate with the server base path; both callbacks post their requests through it,
     * so a click handled before onCreate finishes would find it null.
     */
    private HttpPostService httpPostService = null;
    
    /** 判断服务是否启动的对象*/
    private ActivityManager myManager;
    
    /**
     * Shared portrait loader used by the contact init step to fetch each contact's head image by
     * id.
     */
    private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
    
	/** 按拼音分类*/
	private  String[] py = { "A", "B", "C", "D", "E", "F", "G", "H", "I","J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V","W", "X", "Y", "Z" };

	// 当Activity第一次启动的时候，会调用这个方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings must be bound to this context before initView reads the auto-login flag from
		// it.
		Settings.setSettings(this);
		setContentView(R.layout.login);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// A number passed in by the launching screen is kept here and shown in the number box
			// by initView.
			mobile = bundle.getString("mobile");
		}
		
		//获取客户端版本号
		try {
			// If the lookup throws, versionName stays an empty string, and that empty value is
			// what gets sent at login and saved.
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		myManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);

		//初始化控件
		initView();
		//设置控件响应事件
		setListeners();
		
		dbService = new DBService(this);
		
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		
	}

	/** 设置控件响应事件 */
	private void setListeners() {
		searchpwdView.setOnClickListener(clickListener);
		loginBtn.setOnClickListener(clickListener);
		regpwdView.setOnClickListener(clickListener);
		testView.setOnClickListener(clickListener);
	}

	/**
	 * 登录方法
	 */
	private void login() {		

		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		@SuppressWarnings("unused")
		String imei = tm.getDeviceId();
		String loginName = mobileEdit.getText().toString();
		String md5pwd = passwordEdit.getText().toString();
		String group = groupEdit.getText().toString();
			
		if (loginName.length() > 0) {
			//检查loginName 里面的IMEI 是不是存在值
			int index = loginName.indexOf("<IMEI>");
			// The marker only counts when at least one character comes before it, so a name
			// starting with the marker is left unchanged. For example, "13800000000<IMEI>abc"
			// saves "abc" as the IMEI and leaves "13800000000" in the box.
			if(index > 0){
				//<IMEI>后面的部分作为IMEI，只取前面的在服务器注册的电话号码
				String strs[] = loginName.split("<IMEI>", -1);
				if(strs[1].trim().equals("null") || strs[1].trim().equals("")){
					Settings.setImei("");
				}else{
					Settings.setImei(strs[1]);
				}
				// The box is rewritten because the login callback reads the number from the box
				// again, not from this local copy.
				mobileEdit.setText(strs[0]);
			}
			
			// The fields are checked in order (number, password, domain); the first empty one
			// shows its toast and no request is sent.
			if (md5pwd.length() > 0) {
				
				if(group.length() > 0){
					new AsyncDataLoader(asyncLoginCallback).execute();				
				}else{
					BriroroToast.show(LoginActivity.this, this.getString(R.string.jituan_notnull));				
				}
				
			} else {				
				BriroroToast.show(LoginActivity.this, this.getString(R.string.psword_notnull));
			}
			
		} else {
			BriroroToast.show(LoginActivity.this, this.getString(R.string.number_length));
		}	
	}	

	/**
	 * One listener serves all four clickable views and tells them apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.sear_pwd_view:
			{
				String mobile = mobileEdit.getText().toString();	
				// The typed number is carried over so the password recovery screen can prefill it;
				// the login screen then closes.
				Windows.getInstance().goSearchpasswordActivity(LoginActivity.this, mobile);	
				finish();
			}
				
				break;
			case R.id.login_btn:
			{
				// The test flag is cleared here so that an earlier tap on the test account does
				// not carry over into a real login.
				Settings.setIsTest(false);
				login();
			}
				break;
			case R.id.reg_account_view:
				
				Windows.getInstance().goRegagreementActivity(LoginActivity.this);				
				finish();
				break;
			case R.id.test_account_view:
				// Fills the number and password with fixed values and then runs the normal login,
				// so the domain box still has to be filled in or the domain toast appears.
				Settings.setIsTest(true);
				mobileEdit.setText("123456");
				passwordEdit.setText("123456");
				login();
				break;
			}
		}
	};
	
	/**
	 * 初始化通讯录数据回调
	 */
	private AsyncDataLoader.Callback asyncInitCallback = new AsyncDataLoader.Callback() {
		
		@Override
		public void onPrepare() {
			progressDialog = ProgressDialog.show(LoginActivity.this,
					LoginActivity.this.getString(R.string.wenxintishi), LoginActivity.this.getString(R.string.initdata));					
        }
		
		@Override
		public void onStart() {
			try {
				String type = "pinyin";
				// The request body is a single-quoted JSON-style string carried in the form field
				// "param"; type "pinyin" asks for contacts grouped by initial letter.
				String param = "{'imei':'" + Global.getImei() + "','type':'" + type + "','key':'" + Global.KEY + "'}";
				HashMap<String,String> parameter = new HashMap<String,String>();
				parameter.put("param", param);							
				// If the post throws, initResult keeps whatever it held before, so onFinish parses
				// that value.
				initResult = httpPostService.Post("service/mobileterminal/getcompanyters",parameter);
									
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
		}
		
		@Override
		public void onFinish() {
			progressDialog.dismiss();

			dbService.open();
			try { 				
				// Old contacts and cached portrait files are removed before inserting, so only the
				// latest server list remains afterwards.
				dbService.delContactList();
				 
				//首先清空头像目录下的图片
				deletefile("/sdcard/waiqintong/portrait");
				JSONObject dataObj = JsonUtils.getJSONObject("data", initResult);
				
				// 针对最新数据直接覆盖保存
				for(int i=0; i < py.length; i ++ ) {
					if(dataObj.has(py[i])){
						JSONArray arr = dataObj.getJSONArray(py[i]);
						
						for(int j=0; j<arr.length(); j++) {
							
							Long id = JsonUtils.getLong("id", (JSONObject)arr.get(j));
							String terminal_name = JsonUtils.getString("name", (JSONObject)arr.get(j));
							String nicke = JsonUtils.getString("nicke", (JSONObject)arr.get(j));
							String topimg = JsonUtils.getString("topimg", (JSONObject)arr.get(j));
							String mobile = JsonUtils.getString("mobile", (JSONObject)arr.get(j));
							String autograph = JsonUtils.getString("autograph", (JSONObject)arr.get(j));
							String namePinyin = JsonUtils.getString("namePinyin", (JSONObject)arr.get(j));
							
							// A portrait is requested only when the contact has a non-empty image
							// name, while every contact is still saved.
							if (topimg!=null&&!topimg.equals("")) {
								asyncImageLoader.loadPortrait(id, new URL("http://fileserver.example/fserver/topimg/"+topimg), null);
							}							
								//保存到数据库
								MobileTerminalVO mobilevo = new MobileTerminalVO();
								mobilevo.setId(id);
								// The server id is stored as both the local id and the server id
								// of the saved contact.
								mobilevo.setServerID(id);
								mobilevo.setTerminal_name(terminal_name);
								mobilevo.setNicke(nicke);
								mobilevo.setTopimg(topimg);
								mobilevo.setMobile(mobile);
								mobilevo.setAutograph(autograph);
								mobilevo.setNamePinyin(namePinyin);
								dbService.saveContact(mobilevo);											
						}
					}
				}
				dbService.close();
				// The service is started only when checkService does not find it already running,
				// which avoids a second start request.
				if(!checkService()){
					startAapplicationService();                       //启动后台服务
				}
				// The main screen opens only after all contacts are saved; any exception above
				// shows the init error toast and leaves the user on this screen.
				createNote("com.briroro.waiqintong.activity.MainActivity");     //跳转到主界面		
				finish();	
			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(LoginActivity.this, LoginActivity.this.getString(R.string.initdate_exception));
				
			} finally {
				try {
					// The finally block closes the database again on every path, and any error
					// from a second close is ignored.
					dbService.close();
				} catch (Exception e) {}
			}
		}
	};
	
	/**
	 * 提交登录数据回调
	 */
	private AsyncDataLoader.Callback asyncLoginCallback = new AsyncDataLoader.Callback() {
		
		@Override
		public void onPrepare() {
			progressDialog = ProgressDialog.show(LoginActivity.this,
					LoginActivity.this.getString(R.string.wenxintishi), LoginActivity.this.getString(R.string.checking_loginmsg));
        }
		
		@Override
		public void onStart() {
			try {
				String loginName = mobileEdit.getText().toString();
				String md5pwd = passwordEdit.getText().toString();	
				String group = groupEdit.getText().toString();
				
				String version = Build.MODEL;
				// Only the three user-typed values pass through JsonUtils.escape before being
				// placed inside the quoted string; Build.MODEL is sent as mobileType.
				String param = "{'versionName':'" + versionName + "','imei':'" + Global.getImei() + "','mobile':'" + JsonUtils.escape(loginName) + "','pwd':'" + JsonUtils.escape(md5pwd) + "','corpdomain':'" + JsonUtils.escape(group) + "','key':'" + Global.KEY + "','mobileType':'" + version + "'}";
				HashMap<String,String> parameter = new HashMap<String,String>();
				parameter.put("param", param);							
				submitResult = httpPostService.Post("service/mobileterminal/loginmobileterminal",parameter);
									
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
		}
		
		@Override
		public void onFinish() {
			progressDialog.dismiss();
								
			try {	
				String resultTemp = "--------------------";

				System.out.println(resultTemp + "登录返回的内容是:" + submitResult);	
		
				// 判断本次请求是否有错
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, LoginActivity.this);
				// When the check fails nothing else runs, so the dialog is gone and the typed
				// fields remain for another try.
				if(submitFlg){
					Settings.setIsLogin(true);
					JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
					Long terminalID = dataObj.getLong("id");
					String topImg = dataObj.getString("topImg");
					String companyID = dataObj.getString("company_id");
					// getLong and getString throw if a key is missing, which skips all the saves
					// below and the init step.
					Long areaId = dataObj.getLong("areaId");
					Settings.setTerminalServerID(terminalID);
					Settings.setTerminalTopimage(topImg);
					Settings.setCompanyID(companyID);
					Settings.setVersionName(versionName);
					Settings.setAreaId(areaId);
					// The checkbox state, domain, number and password are saved, so the next visit
					// can read back the auto-login setting.
					Settings.setAutoLogin(autoCb.isChecked());
					Settings.setCorpdomain(groupEdit.getText().toString());
					Settings.setUser(mobileEdit.getText().toString());
					Settings.setPwd(passwordEdit.getText().toString());				
					// The contact init is started only after the account settings are saved.
					new AsyncDataLoader(asyncInitCallback).execute();
				}										
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	};
	
	
	public void startAapplicationService() {
		System.out.println("=====================================================执行了启动服务的方法");
		Intent intent = new Intent(this, BackstageService.class);
		startService(intent);

	}
	
	/**
	 * 用来判断后台服务是否运行.
	 * @return true 在运行 false 不在运行
	 */
	public boolean checkService(){
            // Returns true on the first running service whose class name matches BackstageService.
            // Only up to 300 running services are examined, and an empty list gives false.
            boolean istart=false;
    		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
    				.getRunningServices(300);
    		for (ActivityManager.RunningServiceInfo serviceInfo : runningService) {
    			String str = serviceInfo.service.getClassName();
                System.out.println("==================服务名称是:"+str);
    			if (str.equals("com.briroro.waiqintong.services.BackstageService")) {
    				istart=true;
    				break;
    				
    			}else{
    				istart=false;
    			}
    			
    		}
        return istart;
	}	
	
	/***
	 * 初始化控件
	 */
	private void initView() {
		mobileEdit = (EditText) findViewById(R.id.write_mobile_edittxt);
		passwordEdit = (EditText) findViewById(R.id.write_password_edittxt);
		groupEdit = (EditText) findViewById(R.id.write_group_edittxt);
		searchpwdView = (TextView) findViewById(R.id.sear_pwd_view);
		loginBtn = (ImageButton) findViewById(R.id.login_btn);
		regpwdView = (TextView) findViewById(R.id.reg_account_view);
		autoCb = (CheckBox) findViewById(R.id.save_pwd_checkbox);
		testView = (TextView) findViewById(R.id.test_account_view);
		// A non-empty number from the launch extras overrides the empty box; otherwise the box
		// keeps its layout default.
		if (null != mobile && mobile.length() > 0) {
			mobileEdit.setText(mobile);
		}
		// This reads Settings, which onCreate binds before calling initView.
		autoCb.setChecked(Settings.getAutoLogin());
	}
	
	private void createNote(String className) {

		try {
			// The target activity is loaded by class name with request code 0; a wrong name is
			// only logged, and no screen opens.
			Intent i = new Intent(getApplicationContext(), Class.forName(className));
			startActivityForResult(i, 0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Deletes every file under path and recurses into subfolders, but leaves the folders
	  * themselves. A missing path or a plain file does nothing. For example,
	  * "/sdcard/waiqintong/portrait" with "a.png" and "x/b.png" removes both images and keeps
	  * folder "x".
	  */
	 public void deletefile(String path) {
	        File file = new File(path);
	        // 当且仅当此抽象路径名表示的文件存在且 是一个目录时，返回 true
	        if (file.exists() && file.isDirectory()) {
	        	String[] tempList = file.list();
	        	for (int i = 0; i < tempList.length; i++) {
	        		File temp;
	        		// The separator check avoids doubling it when path already ends with one; the
	        		// recursive call below always adds "/".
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
