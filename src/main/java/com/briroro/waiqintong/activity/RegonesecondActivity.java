/*
 * Drives the second registration form, which collects name, mobile, password and company and posts
 * them to the secondreg service through an AsyncDataLoader callback. submitReg checks the fields
 * in order and starts the loader, or asks for confirmation when only the company is empty. The
 * callback's onStart writes the raw reply into submitResult, and onFinish reads it back. On
 * success onFinish opens the login screen with the mobile number. When the reply carries an empty
 * "result", it lists the companies under "data" so the user can pick one into the company field.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.SelectCompanyAdapter;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegonesecondActivity extends BaseActivity {
	
	// 标题
	private Button back, create;
	// 注册
	private EditText mobileTxt, nameTxt, pwdTxt, companyTxt;
	// 提交结果
	private String submitResult;
	// 对话框
	private ProgressDialog progressDialog;
	// service类
	private HttpPostService httpPostService;
	// 企业列表
	private List<String> companyList;
	// 企业选择对话框
	private AlertDialog selectLog;
	AlertDialog alertDialog;
	private ListView company_list;
	/**
	 * Set in submitReg and read later by onStart, so the confirmation dialog's OK path submits the
	 * same value, an empty string.
	 */
	private String company = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面
		Settings.setSettings(this);
		setView(R.layout.reg_onesecond);
		// 初始化Service
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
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
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBack:// 返回
				finish();
				break;
			case R.id.titleSave:// 提交
				submitReg();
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
		final String pwd = pwdTxt.getText().toString();
		final String name = nameTxt.getText().toString();
		final String mobile = mobileTxt.getText().toString();
		// Kept in a field rather than a local because the loader callback builds the request from
		// it after this method returns.
		company = companyTxt.getText().toString();
		// Checks run in the order name, mobile, password, and the first empty one gets a toast.
		// Only an empty company leads to the confirmation dialog instead of blocking.
		if (!TextUtils.isEmpty(name)) {
			if (!TextUtils.isEmpty(mobile)) {
				if (!TextUtils.isEmpty(pwd)) {
					if (!TextUtils.isEmpty(company)) {
						AsyncDataLoader asyncDataLoader = new AsyncDataLoader(
								asyncSubmitCallback);
						asyncDataLoader.execute();
					} else {
						// The dialog is built once in initView, and its OK button starts the same
						// submit loader with company still empty.
						alertDialog.show();
					}
				} else {
					BriroroToast.show(this,
							getString(R.string.psw_notnull));
				}

			} else {
				BriroroToast.show(this,
						getString(R.string.tel_notnull));
			}

		} else {
			BriroroToast.show(this,
					getString(R.string.name_notnull));
		}
	}

	/**
	 * @category 异步提交回调
	 */
	private AsyncDataLoader.Callback asyncSubmitCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// 调出提交中对话框
			progressDialog = ProgressDialog.show(
					RegonesecondActivity.this,
					RegonesecondActivity.this
							.getString(R.string.wenxintishi),
					RegonesecondActivity.this
							.getString(R.string.commiting_data),
					false, true);
		}

		@Override
		public void onStart() {
			try {
				// 参数分别为：手机，用户名，密码，企业
				String pwd = pwdTxt.getText().toString();
				String mobile = mobileTxt.getText().toString();
				String name = nameTxt.getText().toString();
				// JSONObject.quote wraps and escapes the typed values, so quotes in a name cannot
				// break the string. Key and IMEI are pasted inside single quotes unescaped.
				String param = "{'key':'" + Global.KEY + "','imei':'"
						+ Global.getImei() + "','mobile':" + JSONObject.quote(mobile)
						+ ",'username':" + JSONObject.quote(name) + ",'password':" + JSONObject.quote(pwd)
						+ ",'company':" + JSONObject.quote(company) + "}";
				// 参数封装Map
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// An exception before this assignment leaves submitResult at its previous value,
				// which is null on the first attempt.
				submitResult = httpPostService.Post(
						"service/mobileterminal/secondreg", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// Dismissed before parsing, so the progress dialog closes even when the parsing below
			// throws into the catch.
			progressDialog.dismiss();
			try {
				System.out.println("返回结果 " + submitResult);
				boolean submitFlg = false;
				submitFlg = Validate.getInstance().checkResult(
						submitResult, RegonesecondActivity.this);
				if (submitFlg) {

					String mobile = mobileTxt.getText().toString();
					Windows.getInstance().goLoginActivity(
							RegonesecondActivity.this, mobile);

				} else {
					// A failed check whose "result" string is empty is treated as the server
					// offering candidate companies under "data".
					String result = JsonUtils.getString("result",
							submitResult);
					if (TextUtils.isEmpty(result)) {
						JSONArray arr = JsonUtils.getJSONArray("data",
								submitResult);
						companyList = new ArrayList<String>();
						// Each element's "title" goes into companyList in order, so list positions
						// match adapter rows. A missing array throws and is swallowed by the
						// catch.
						for (int i = 0; i < arr.length(); i++) {
							String companyName = JsonUtils.getString(
									"title", (JSONObject) arr.get(i));
							companyList.add(companyName);
						}
						LayoutInflater layoutInflater = getLayoutInflater();
						View view = layoutInflater.inflate(
								R.layout.company_list_view,
								(ViewGroup) findViewById(R.id.dialog));
						company_list = (ListView) view
								.findViewById(R.id.company_list);
						SelectCompanyAdapter adapter = new SelectCompanyAdapter(
								RegonesecondActivity.this,
								R.layout.company_list_view, companyList);
						company_list.setAdapter(adapter);
						// show() returns the dialog, which is kept in selectLog so the item
						// listener below can close it.
						selectLog = new AlertDialog.Builder(
								RegonesecondActivity.this)
								.setTitle(
										getString(R.string.qiye_notnull))
								.setView(view)
								.setNegativeButton(
										getString(R.string.cancel),
										null).show();
						company_list
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position, long id) {
										// Only fills the company field; the user must press submit
										// again to resend with that name.
										companyTxt
												.setText(companyList
														.get(position));
										selectLog.dismiss();
									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * @category 初始化控件
	 */
	private void initView() {
		setTitleBar(getString(R.string.title_back),
				getString(R.string.one_second),
				getString(R.string.title_commit));
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		mobileTxt = (EditText) findViewById(R.id.write_mobile_edittxt);
		nameTxt = (EditText) findViewById(R.id.write_name_edittxt);
		pwdTxt = (EditText) findViewById(R.id.write_pwd_edittxt);
		companyTxt = (EditText) findViewById(R.id.write_company_edittxt);
		// The confirmation dialog is created once here and reused for every submit with an empty
		// company. Cancel does nothing.
		alertDialog = new AlertDialog.Builder(RegonesecondActivity.this)
				.setIcon(R.drawable.ic_help)
				.setMessage(getString(R.string.company_text))
				.setTitle(getString(R.string.wenxintishi))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AsyncDataLoader asyncDataLoader = new AsyncDataLoader(
										asyncSubmitCallback);
								asyncDataLoader.execute();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
}
