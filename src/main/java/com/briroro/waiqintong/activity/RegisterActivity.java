/*
 * Registration form that submits name, mobile number and password to the server and, on success,
 * opens the login screen with the mobile number filled in. A tap on the create icon runs
 * createUser. createUser checks the fields in order and either shows a toast for the first problem
 * or starts an asynchronous load. The load's worker step posts the form and stores the raw reply
 * in submitResult. The finishing step removes the loading view and validates that reply.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class RegisterActivity extends BaseActivity {

	private Button back;

	private ImageView register;

	private LinearLayout playout;

	private EditText nameText;

	private EditText mobileText;

	private EditText md5pwdText;

	/**
	 * Raw server reply, written by onStart and read by onFinish.
	 */
	private String submitResult;

	private HttpPostService httpPostService = null;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setView(R.layout.register);

		this.setTitleBar(getString(R.string.title_back), getString(R.string.userregist_title), "");
		initView();
		setListeners();
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}

	private void initView() {
		back = baseLayout.leftButton;
		register = (ImageView) findViewById(R.id.create_user_icon);
		playout = (LinearLayout) findViewById(R.id.register_layout);
		nameText = (EditText) findViewById(R.id.name);
		mobileText = (EditText) findViewById(R.id.mobile);
		md5pwdText = (EditText) findViewById(R.id.md5pwd);
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		register.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;

			case R.id.create_user_icon:
				createUser();
				break;
			}

		}
	};

	private void createUser() {

		String name = nameText.getText().toString();
		String mobile = mobileText.getText().toString();
		String md5pwd = md5pwdText.getText().toString();

		// Checks run in order and stop at the first failure: the name must have 1 to 4 characters,
		// the mobile number exactly 11, and the password must not be empty. For example, a name
		// "abcde" (5 characters) gets the over-length toast.
		if (name.length() > 0) {
			if (name.length() < 5) {
				if (mobile.length() > 0) {
					if (mobile.length() == 11) {
						if (md5pwd.length() > 0) {
							new AsyncDataLoader(asyncCallback).execute();
						} else {
							BriroroToast.show(this, getString(R.string.psw_notnull));
						}
					} else {
						BriroroToast.show(this, getString(R.string.number_length));
					}
				} else {
					BriroroToast.show(this, getString(R.string.tel_notnull));
				}
			} else {
				BriroroToast.show(this, getString(R.string.over_name));
			}
		} else {
			BriroroToast.show(this, getString(R.string.name_notnull));
		}
	}


	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(RegisterActivity.this, playout, playout, getString(R.string.commiting_regist));
		}

		@Override
		public void onStart() {

			// The fields are read again here instead of being passed from createUser, so the
			// request carries whatever the inputs hold when the load runs.
			String name = nameText.getText().toString();
			String mobile = mobileText.getText().toString();
			String md5pwd = md5pwdText.getText().toString();
			// The entered name is sent as both name and nicke, with this fixed mobile type and an
			// empty token.
			String mobiletype = "ANDROID";
			// The request body is built by string concatenation with single quotes. Quotes and
			// backslashes in the entered values are escaped.
			String param = "{'imei':'" + Global.getImei() + "','name':'" + JsonUtils.escape(name) + "','nicke':'" + JsonUtils.escape(name) + "','mobile':'" + JsonUtils.escape(mobile) + "','mobiletype':'" + mobiletype
			                + "','pwd':'" + JsonUtils.escape(md5pwd) + "','key':'" + Global.KEY + "','token':''}";

			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);

			// The reply is only stored here; onFinish checks it.
			submitResult = httpPostService.Post("service/mobileterminal/submitmobileterminal", parameter);

		}

		@Override
		public void onFinish() {

			Briroro.getInstance().removeLoadingWin(playout, playout);
			// Validate decides success from the reply. On failure nothing else happens here, so
			// the form keeps its values for another try.
			boolean submitFlg = Validate.getInstance().checkResult(submitResult, RegisterActivity.this);
			System.out.println("-------------------------返回的结果是:" + submitFlg);
			if (submitFlg) {
				String mobile = mobileText.getText().toString();
				// Passes the mobile number on to the login screen, then finishes this screen.
				Windows.getInstance().goLoginActivity(RegisterActivity.this, mobile);
				finish();
				System.out.println("成功");
			}
		}
	};
}
