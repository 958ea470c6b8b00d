/*
 * Runs the password-reset screen: the user requests a verification code for a mobile number, then
 * submits that code with a new password typed twice. Each network step goes through an
 * AsyncDataLoader callback. Its onPrepare shows a progress dialog, onStart posts the request and
 * stores the reply in a field, and onFinish dismisses the dialog and checks the reply with
 * Validate. A successful code request disables the number and send button and starts a
 * once-per-second countdown that re-enables the button. A successful reset opens the login screen
 * with the typed number.
 */
package com.briroro.waiqintong.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;

public class SearchpasswordActivity extends BaseActivity {
	
	private ProgressDialog progressDialog;
	private Button create;
	private Button back;
	private EditText valcodeTxt;
	private EditText mobileTxt;
	private EditText pwdTxt;
	private EditText qpwdTxt;
	private Button sendBtn;
	
	/**
	 * Reply of the reset request, written in onStart and read in onFinish of
	 * asyncSubmitRegCallback.
	 */
	private  String writedataResult;
	/**
	 * Seconds left before the send button is re-enabled; set to 60 after each successful code
	 * request and decremented by messageHandler.
	 */
	private int timeHandle=60;
	private String sendValcodeResult;
	
	/**
	 * Number passed in by the caller; used only when the back button returns to the login screen.
	 */
	private String mobile;
	
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		// getExtras() must not be null here, so the caller has to supply extras; a missing
		// "mobile" entry becomes an empty string.
		mobile=this.getIntent().getExtras().getString("mobile");	
		if(mobile==null){
			mobile="";
		}
		setView(R.layout.search_password);
		
		setTitleBar(getString(R.string.title_back), getString(R.string.findback_psw), getString(R.string.title_commit));
		// Created before initView and setListeners, so both callbacks can post as soon as a button
		// is tapped.
		httpPostService=new HttpPostService(Global.S2M_SERVER_PATH, this);
		initView();
		setListeners();
		
	}
	
	private HttpPostService httpPostService=null;
	private void setListeners(){
		/*
		 * 添加左上角和右上角按钮监听事件
		 */
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		sendBtn.setOnClickListener(clickListener);
		
	}
	
	
	/**
	 * 提交重置密码
	 */
	private void submitReg(){
		// Checks run in order: code present, both password fields non-empty, then the two
		// passwords equal; only the first failing check shows a toast, and nothing is sent.
		String valcode=valcodeTxt.getText().toString();
		if(valcode.length()>0){
			String pwd=pwdTxt.getText().toString();
			String qpwd=qpwdTxt.getText().toString();
			if(pwd.length()>0&&qpwd.length()>0){
				if(pwd.equals(qpwd)){
					AsyncDataLoader loader = new AsyncDataLoader(asyncSubmitRegCallback);
			        loader.execute(new Void[]{});
				}else{
					BriroroToast.show(SearchpasswordActivity.this, getString(R.string.twopsw_notsame));
				}
			}else{
				BriroroToast.show(SearchpasswordActivity.this, getString(R.string.twopsd_notnull));
			}
		}else{
			BriroroToast.show(SearchpasswordActivity.this, getString(R.string.checkcode_notnull));
		}
	}
	/**
	 * 异步任务回调
	 */
	private AsyncDataLoader.Callback asyncSubmitRegCallback = new AsyncDataLoader.Callback(){
		public void onPrepare(){
			progressDialog = ProgressDialog.show(SearchpasswordActivity.this, getString(R.string.wenxintishi),  getString(R.string.commiting_re_psw));
		}
		public void onStart(){
			String mobile=mobileTxt.getText().toString();
			String valcode=valcodeTxt.getText().toString();
			String pwd=pwdTxt.getText().toString();
			
			// Builds a single-quoted JSON-style string with the user values passed through
			// JsonUtils.escape; the server receives it as the one form field "param".
			String param="{'password':'"+JsonUtils.escape(pwd)+"','valcode':'"+JsonUtils.escape(valcode)+"','mobile':'"+JsonUtils.escape(mobile)+"','key':'"+Global.KEY+"'}";
			HashMap<String,String> parameter = new HashMap<String,String>();
			parameter.put("param", param);
			writedataResult=httpPostService.Post("service/mobileterminal/submitresetpwd", parameter);
			
		}
		public void onFinish(){
			progressDialog.dismiss();
			// checkResult decides success from the reply; on failure the user stays on this screen
			// with all inputs kept.
			boolean submitFlg=Validate.getInstance().checkResult(writedataResult, SearchpasswordActivity.this);
			if(submitFlg){
				String mobile=mobileTxt.getText().toString();
				// Reads the number from the field, not the mobile extra, so login gets the number
				// the reset was made for.
				Windows.getInstance().goLoginActivity(SearchpasswordActivity.this, mobile);
		        SearchpasswordActivity.this.finish();
			}
		}
	};
	/**
	 * 发送验证码
	 */
	private void sendValcode(){
		String mobile=mobileTxt.getText().toString();
		if(mobile.length()>0){
			// Only an 11-character entry passes; any other non-empty length shows the
			// invalid-number toast.
			if(mobile.length()==11){
				AsyncDataLoader loader = new AsyncDataLoader(asyncSendValcodeCallback);
		        loader.execute(new Void[]{});
			}else{
				BriroroToast.show(SearchpasswordActivity.this, getString(R.string.enter_ture_tel));
			}
		}else{
			BriroroToast.show(SearchpasswordActivity.this, getString(R.string.tel_notnull));
		}
	}
	/**
	 * 发送验证码
	 */
	private AsyncDataLoader.Callback asyncSendValcodeCallback = new AsyncDataLoader.Callback(){
		public void onPrepare(){
			progressDialog = ProgressDialog.show(SearchpasswordActivity.this, getString(R.string.wenxintishi),  getString(R.string.checking_tel));
		}
		public void onStart(){
			try {
				String mobile=mobileTxt.getText().toString();
				
				// Unlike the reset request, this one also sends the device IMEI.
				String param="{'mobile':'"+JsonUtils.escape(mobile)+"','key':'"+Global.KEY+"','imei':'"+Global.getImei()+"'}";
				HashMap<String,String> parameter = new HashMap<String,String>();
				parameter.put("param", param);
				sendValcodeResult=httpPostService.Post("service/mobileterminal/getspwdvalcode", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onFinish(){
			progressDialog.dismiss();
			try {
				boolean submitFlg=Validate.getInstance().checkResult(sendValcodeResult, SearchpasswordActivity.this);
				if(submitFlg){
					// The number field stays disabled for the rest of this screen; only the send
					// button is re-enabled by the countdown.
					mobileTxt.setEnabled(false);
					sendBtn.setEnabled(false);
					
					// Restarts from 60 on each successful send, before the countdown thread
					// starts.
					timeHandle=60;
					 // 开始重发倒计时 
	                ResendRun resendRun = new ResendRun(); 
	                new Thread(resendRun).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 内容初始化
	 */
	private void initView(){
		back=baseLayout.leftButton;
		create=baseLayout.rightButton;

		mobileTxt=(EditText)findViewById(R.id.write_mobile_edittxt);
		valcodeTxt=(EditText)findViewById(R.id.write_valcode_edittxt);
		pwdTxt=(EditText)findViewById(R.id.write_pwd_edittxt);
		qpwdTxt=(EditText)findViewById(R.id.write_qpwd_edittxt);

		sendBtn=(Button)findViewById(R.id.send_valcode_btn);
		
	}

	
	/**
	 * Posts one empty message per second while timeHandle is not negative; it never changes
	 * timeHandle itself, so the loop ends only after messageHandler has counted below zero.
	 */
	public class ResendRun implements Runnable { 
		public void run(){ 
			while(timeHandle>=0){ 
	        	Message msg = new Message(); 
	        	messageHandler.sendMessage(msg); 
	        	 
	         	 // 使线程暂停一秒钟 
	         	SystemClock.sleep(1000); 
	        } 
		}
	}
	
	Handler messageHandler = new Handler(){ 
    	@Override 
      	public void handleMessage(Message msg) { 
    		// Trace from 60: the messages show the label with 60, 59, … 1 seconds; at 0 the plain
    		// label returns and the button is enabled, then timeHandle becomes -1 and ResendRun
    		// stops.
    		if(timeHandle>0){
    			sendBtn.setText(getString(R.string.re_send)+"("+timeHandle+""+getString(R.string.second)+")");
    		}else{
    			sendBtn.setText(getString(R.string.re_send));
    			sendBtn.setEnabled(true);
    		}
        	timeHandle=timeHandle-1;
        }
	};
	
	/**
	 * 监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			switch(v.getId()){
			// Back returns to login with the number this screen was opened with.
			case R.id.titleBack:
				Windows.getInstance().goLoginActivity(SearchpasswordActivity.this, mobile);	
				SearchpasswordActivity.this.finish();
				break;
			case R.id.titleSave:
				submitReg();
				break;
			case R.id.send_valcode_btn:
				sendValcode();
				break;
			}
		}
	};

}
