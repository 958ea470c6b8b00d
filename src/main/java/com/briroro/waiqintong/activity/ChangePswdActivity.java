/*
 * Shows a form for changing the current user's login password and sends the change to the server.
 * onCreate sets up the layout and title bar, creates the HTTP post service, then initialises the
 * fields and wires the two title-bar buttons. Pressing the right button calls save, which checks
 * that all three fields are filled and that the two new-password entries match before it starts an
 * async loader. The loader's callbacks show a progress dialog, post the old and new password as
 * one param string, then dismiss the dialog and hand the raw response to the result validator. The
 * response passes from the background step to the finish step through the initResult field.
 */
package com.briroro.waiqintong.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;

import java.util.HashMap;

/**
 * 功 能 说 明: 修改当前用户登陆密码 
 */
public class ChangePswdActivity extends BaseActivity {
	private Button saveBtn,titleBack;
	private EditText oldpswd_edittxt,newpswd_edittxt,qnewpswd_edittxt;
	/**
	 * Filled in initView from the display metrics; each of the three password fields is given half
	 * of this width.
	 */
	private int screenWidth = 0; // 屏幕宽度
	/**
	 * Written by the loader's onStart and read by its onFinish; it is set to null when the request
	 * throws.
	 */
	private String initResult;
	private ProgressDialog progressDialog;
	/**
	 * Created in onCreate with the server base path, before any save can start the loader that
	 * uses it.
	 */
	private HttpPostService httpPostService = null; // 提交请求
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		setView(R.layout.changepswd); 
		setTitleBar(getString(R.string.title_back),getString(R.string.changepsw_title), getString(R.string.title_ok));
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		// initView must run before setListeners, because setListeners attaches the listener to
		// buttons that initView assigns.
		initView();
		setListeners();
	}

	/** **************************************设置监听开始************************************* */
	private void setListeners() {
		saveBtn.setOnClickListener(clickListener);
		titleBack.setOnClickListener(clickListener);
	}
	
	//判断是否有值为空
	private boolean checkIsNull(){
		Boolean flag = true;
		if(TextUtils.isEmpty(oldpswd_edittxt.getText().toString())){
			BriroroToast.show(this,getString(R.string.psw_notnull));
			flag = false;
		}else if(TextUtils.isEmpty(newpswd_edittxt.getText().toString())){
			BriroroToast.show(this,getString(R.string.newpsw_notnull));
			flag = false;
		}else if(TextUtils.isEmpty(qnewpswd_edittxt.getText().toString())){
			BriroroToast.show(this,getString(R.string.checkpsw_notnull));
			flag = false;
		}
		return flag;
	}

	/** **************************************设置监听结束************************************* */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Both title buttons share this listener, which picks the action by view id, so save
			// runs only if the right button has the titleSave id.
			switch (v.getId()) {
			case R.id.titleBack:
				back();
				break;
			case R.id.titleSave:
				//修改当前用户登陆密码 
				save();
				break;
			}
		}
	};

	/** **************************************返回事件事件开始********************************** */
	protected void back() {
		this.finish();
	}
	/** **************************************返回事件事件结束********************************** */

	/** **************************************保存事件开始************************************* */
	protected void save() {
		if(checkIsNull()){
			String pwd = newpswd_edittxt.getText().toString();
			String qpwd = qnewpswd_edittxt.getText().toString();
			 //判断两次输入密码是否一致
			if(pwd.equals(qpwd)){
				new AsyncDataLoader(asyncInitCallback).execute();
			}else{
				BriroroToast.show(this,getString(R.string.twopsw_notsame));
			}
		}
	}

	/** **************************************保存事件结束************************************* */

	/** **************************************初始化控件开始************************************** */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // 获取当前分辨率
		
		// The title-bar buttons come from the base layout, so setTitleBar must already have run,
		// as onCreate ensures.
		titleBack = baseLayout.leftButton;
		saveBtn = baseLayout.rightButton;
		oldpswd_edittxt = (EditText) findViewById(R.id.oldpswd_edittxt);
		oldpswd_edittxt.setWidth(screenWidth / 2);
		newpswd_edittxt = (EditText) findViewById(R.id.newpswd_edittxt);
		newpswd_edittxt.setWidth(screenWidth / 2);
		qnewpswd_edittxt = (EditText) findViewById(R.id.qnewpswd_edittxt);
		qnewpswd_edittxt.setWidth(screenWidth / 2);
	}
	/** **************************************初始化控件结束************************************** */

	
	/** *************************************保存数据开启******************************************** */
	private AsyncDataLoader.Callback asyncInitCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
			// Kept in a field so onFinish can dismiss the dialog once the request ends.
			progressDialog = ProgressDialog.show(ChangePswdActivity.this, getString(R.string.wenxintishi),
					getString(R.string.commiting_data));
		}

		public void onStart() {
			try {
				String pwd = oldpswd_edittxt.getText().toString();
				String upwd = newpswd_edittxt.getText().toString();
				// 要提交的字符串
				String param = "{'imei':'" + Global.getImei() + "','oldpwd':'"+JsonUtils.escape(pwd)+"','newpwd':'" +JsonUtils.escape(upwd)+"','key':'"+Global.KEY+"'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// The whole string is sent as the one form field "param" to the resetpwd endpoint
				// under the server path.
				initResult = httpPostService.Post("service/mobileterminal/resetpwd", parameter);
				
				
			} catch (Exception e) {
				initResult = null;
				e.printStackTrace();
			}
		}

		public void onFinish() {
			// Dismissed before validation, so the dialog closes even when checkResult throws.
			progressDialog.dismiss();
			try {
				//返回处理后的结果
				boolean submitFlg = Validate.getInstance().checkResult(initResult, ChangePswdActivity.this);
				System.out.println("-------------------------返回的结果是:"+submitFlg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/** *************************************提交数据结束********************************************* */


	
}
