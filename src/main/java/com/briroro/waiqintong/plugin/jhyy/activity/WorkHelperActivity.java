/*
 * Shows a business-helper menu whose three panels each open another screen, while the back button
 * closes it. onCreate first stores the display width in the public static screenWidth, then builds
 * the layout and wires one shared click listener. That listener maps each view id to a fully
 * qualified class name, which createNote loads and starts.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;

public class WorkHelperActivity extends BaseActivity {
	
	/**
	 * Written from the display metrics on each onCreate; it stays 0 until this screen has been
	 * created once.
	 */
	public static int screenWidth = 0;
	
	private Button back;
	private LinearLayout work_log_layout;
	private LinearLayout customer_mark_layout;
	private LinearLayout add_customer_layout;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// 获取当前窗口宽度,作内容适应。
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		setView(R.layout.biz_jh_helper_view);
		setTitleBar("", "业务助手", "");
		initView();
		setListeners();
	}

	private void initView() {
		back = baseLayout.leftButton;
		work_log_layout =  (LinearLayout) findViewById(R.id.work_log_Layout);
		customer_mark_layout =  (LinearLayout) findViewById(R.id.customer_mark_Layout);
		add_customer_layout =  (LinearLayout) findViewById(R.id.add_customer_Layout);
	}

	/**
	 * clickListener is declared further down but, being a field initializer, is already set when
	 * onCreate reaches this call.
	 */
	private void setListeners() {
		back.setOnClickListener(clickListener);
		work_log_layout.setOnClickListener(clickListener);
		customer_mark_layout.setOnClickListener(clickListener);
		add_customer_layout.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.work_log_Layout:
				createNote("com.briroro.waiqintong.plugin.jhyy.activity.WorkLogListActivity");
				break;
			case R.id.customer_mark_Layout:
				createNote("com.briroro.waiqintong.plugin.jhyy.activity.CustomerMarkActivity");
				break;
			case R.id.add_customer_Layout:
				createNote("com.briroro.waiqintong.plugin.jhyy.activity.CustomListActivity");
				break;
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};

	/**
	 * Resolves the name with Class.forName and starts that activity with request code 0; a name
	 * that cannot be found is only printed, and nothing opens.
	 */
	private void createNote(String classs) {
		try {
			Intent i = new Intent(getApplicationContext(), Class.forName(classs));
			startActivityForResult(i, 0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
