/*
 * Registers a new user in two steps: first a verification code is requested for an 11-digit
 * mobile, then the code, name and password are submitted. Each request runs through its own
 * AsyncDataLoader callback. onStart stores the raw reply in a field, and onFinish checks it with
 * Validate. After a successful code request, a ResendRun thread posts one message per second to
 * messageHandler. The handler counts the shared timeHandle down on the button label and re-enables
 * the button at zero. A successful registration opens the login screen with the mobile number and
 * closes this activity.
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
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;

import org.json.JSONObject;

public class RegwritedataActivity extends BaseActivity {

	// 标题
	private Button back, create, sendBtn;
	// 注册
	private EditText mobileTxt, valcodeTxt, nameTxt, pwdTxt, qpwdTxt;
	// 对话框
	private ProgressDialog progressDialog;
	// 验证码发送结果
	private String sendValcodeResult;
	// 提交结果
	private String writedataResult;
	// 循环定时
	private int timeHandle = 60;
	// service类
	private HttpPostService httpPostService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面
		Settings.setSettings(this);
		setView(R.layout.reg_writedata);
		// 初始化Service
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,
				this);
		// 初始化界面
		initView();
		// 设置按钮事件
		setListeners();
	}

	/**
	 * @category 设置按钮事件
	 */
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		sendBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBack:
				finish();
				break;
			case R.id.titleSave:
				submitReg();
				break;
			case R.id.send_valcode_btn:
				sendValcode();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @category 提交注册信息
	 */
	private void submitReg() {
		String valcode = valcodeTxt.getText().toString();
		String name = "";
		String pwd = "";
		String qpwd = "";
		// Order of checks: code, name, both passwords, then equality. The mobile is not rechecked
		// here, because onStart reads the field's current text.
		if (valcode.length() > 0) {
			name = nameTxt.getText().toString();
			if (name.length() > 0) {
				pwd = pwdTxt.getText().toString();
				qpwd = qpwdTxt.getText().toString();
				if (pwd.length() > 0 && qpwd.length() > 0) {
					// The repeat password is used only for this comparison and is never sent.
					if (pwd.equals(qpwd)) {

						AsyncDataLoader asyncDataLoader = new AsyncDataLoader(
								asyncSubmitRegCallback);
						asyncDataLoader.execute();

					} else {
						BriroroToast.show(this,
								getString(R.string.psd_notsame));
					}
				} else {
					BriroroToast.show(this,
							getString(R.string.twopsd_notnull));
				}

			} else {
				BriroroToast.show(this,
						getString(R.string.name_notnull));
			}

		} else {
			BriroroToast.show(this,
					getString(R.string.checkcode_notnull));
		}

	}

	/**
	 * @category 异步Callback提交注册信息
	 */
	private AsyncDataLoader.Callback asyncSubmitRegCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// 调出提交中对话框
			progressDialog = ProgressDialog.show(RegwritedataActivity.this,
					RegwritedataActivity.this
							.getString(R.string.wenxintishi),
					RegwritedataActivity.this
							.getString(R.string.commiting_regist));
		}

		@Override
		public void onStart() {

			String mobile = mobileTxt.getText().toString();
			String name = nameTxt.getText().toString();
			String valcode = valcodeTxt.getText().toString();
			String pwd = pwdTxt.getText().toString();
			// JSONObject.quote escapes each typed value, so the fixed keys and mobileType stay
			// intact whatever the user enters.
			String params = "{'name':" + JSONObject.quote(name) + ",'password':" + JSONObject.quote(pwd)
					+ ",'valcode':" + JSONObject.quote(valcode) + ",'mobile':" + JSONObject.quote(mobile)
					+ ",'mobileType':'ANDROID','key':'" + Global.KEY
					+ "','imei':'" + Global.getImei() + "'}";

			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", params);
			writedataResult = httpPostService.Post(
					"service/mobileterminal/submitdatareg", parameter);
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();

			boolean submitFlg = false;
			submitFlg = Validate.getInstance().checkResult(
					writedataResult, RegwritedataActivity.this);
			if (submitFlg) {

				String mobile = mobileTxt.getText().toString();
				Windows.getInstance().goLoginActivity(
						RegwritedataActivity.this, mobile);
				// Finishing after opening login removes this form from the back stack.
				finish();
			}
		}
	};

	/**
	 * @category 异步Callback发送验证码
	 */
	private AsyncDataLoader.Callback asyncSendValcodeCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {

			// 调出提交中对话框
			progressDialog = ProgressDialog.show(RegwritedataActivity.this,
					RegwritedataActivity.this
							.getString(R.string.wenxintishi),
					RegwritedataActivity.this
							.getString(R.string.checking_tel));

		}

		@Override
		public void onStart() {
			try {
				String mobile = mobileTxt.getText().toString();
				String param = "{'mobile':" + JSONObject.quote(mobile)
						+ ",'mobileType':'ANDROID','key':'" + Global.KEY
						+ "','imei':'" + Global.getImei() + "'}";
				// 参数封装Map
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				sendValcodeResult = httpPostService.Post(
						"service/mobileterminal/submitmobilereg", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			try {
				boolean submitFlg = false;
				submitFlg = Validate.getInstance().checkResult(
						sendValcodeResult, RegwritedataActivity.this);
				if (submitFlg) {
					// After a successful send, both the mobile field and the send button are
					// locked. The countdown later re-enables only the button, so the mobile stays
					// fixed to the code that was sent.
					mobileTxt.setEnabled(false);
					sendBtn.setEnabled(false);
					// Reset before starting the thread, because a previous countdown leaves the
					// value at -1 and the new thread would exit at once.
					timeHandle = 60;
					ResendRun threa = new ResendRun();
					new Thread(threa).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 发送验证码
	 */
	private void sendValcode() {
		String mobile = mobileTxt.getText().toString();
		if (mobile.length() > 0) {
			// Only the length is checked, so any 11 characters pass here.
			if (mobile.length() == 11) {
				AsyncDataLoader asyncDataLoader = new AsyncDataLoader(
						asyncSendValcodeCallback);
				asyncDataLoader.execute();
			} else {
				BriroroToast.show(this,
						getString(R.string.enter_ture_tel));
			}
		} else {
			BriroroToast.show(this,
					getString(R.string.tel_notnull));
		}
	}

	/**
	 * @category 初始化控件
	 */
	private void initView() {
		// 初始化标题
		setTitleBar(getString(R.string.title_back),
				getString(R.string.userregist_title),
				getString(R.string.title_commit));
		// 返回，创建
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		// 注册手机号码，
		mobileTxt = (EditText) findViewById(R.id.write_mobile_edittxt);
		// 验证码
		valcodeTxt = (EditText) findViewById(R.id.write_valcode_edittxt);
		// 您的名字
		nameTxt = (EditText) findViewById(R.id.write_name_edittxt);
		// 密码
		pwdTxt = (EditText) findViewById(R.id.write_pwd_edittxt);
		// 重复密码
		qpwdTxt = (EditText) findViewById(R.id.write_qpwd_edittxt);
		// 发送验证码
		sendBtn = (Button) findViewById(R.id.send_valcode_btn);
	}

	/**
	 * Posts a tick and sleeps one second while timeHandle is non-negative. Trace: the handler
	 * shows 60 down to 1, restores the plain label at 0 and decrements to -1, after which this
	 * loop sees -1 and exits.
	 */
	public class ResendRun implements Runnable {
		@Override
		public void run() {
			while (true) {
				if (timeHandle >= 0) {
					Message msg = new Message();
					messageHandler.sendMessage(msg);
					SystemClock.sleep(1000);
				} else {
					break;
				}
			}
		}
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For example, with timeHandle 42 the button reads the re_send text followed by "(42"
			// plus the second text and ")". The decrement after each message moves the count on.
			if (timeHandle > 0) {
				sendBtn.setText(getString(R.string.re_send) + "("
						+ timeHandle + getString(R.string.second) + ")");
			} else {
				sendBtn.setText(getString(R.string.re_send));
				sendBtn.setEnabled(true);
			}
			timeHandle--;
		}
	};

}
