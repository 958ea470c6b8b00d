/*
 * Shows the app's version name and a customer service button. onCreate reads versionName from the
 * package manager into appVersionName before initView, which appends it to a prefix string in the
 * version label. setListeners then routes the title-bar back button and the service button to one
 * click listener, which either finishes the screen or dials.
 */
package com.briroro.waiqintong.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


/**
 * 关于我们
 * 
 */
public class AboutActivity extends BaseActivity {

	private Button back;
	/* 客服电话按钮 */
	private Button kefuNumber;
	/* 版本号 */
	private TextView versionCodeText;
	/* app版本号 */
	private String appVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.about);
		setTitleBar(getString(R.string.title_back), getString(R.string.abhou_title), "");
		// 获取app版本号
		PackageManager manager = this.getPackageManager();

		// If the package lookup fails, appVersionName stays null and the label shows the prefix
		// followed by "null", because string concatenation renders null that way.
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersionName = info.versionName;
			System.out.println(appVersionName + "版");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		initView();
		setListeners();
	}

	/**
	 * Starts an ACTION_CALL intent with a tel: URI, which places the call directly instead of
	 * opening the dialer; for example call("123") sends tel:123, and the platform requires the
	 * CALL_PHONE permission for this action.
	 */
	public void call(String tel) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + tel));
		startActivity(intent);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.titleBack:
					finish();
					break;

				case R.id.kefu_btn1:
					call("4000000000");
					break;

			}
		}
	};

	/**
	 * 绑定事件
	 */
	private void setListeners() {
		kefuNumber.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
	}

	/**
	 * 初始化元素控件
	 */
	private void initView() {
		back = baseLayout.leftButton;
		versionCodeText = (TextView) findViewById(R.id.versionCode);
		kefuNumber = (Button) findViewById(R.id.kefu_btn1);
		versionCodeText.setText(getString(R.string.about_version_pre) + appVersionName);
	}

}
