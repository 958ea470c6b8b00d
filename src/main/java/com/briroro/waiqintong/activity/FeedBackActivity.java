/*
 * Collects free-text feedback and posts it to the server. save checks that the text box is not
 * empty, locks the submit button and copies the text into content, then starts AsyncDataLoader
 * with the callbacks. onStart Base64-encodes content into the request and pulls the msg field of
 * the reply into resultMsg. onFinish then either shows that message and closes the screen, or
 * reports a failure and unlocks the button.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity{

	private Button titleBack;
	private EditText feed;
	private Button saveBtn;
	/**
	 * Measured in initView and used only to make the text box half the screen wide, e.g. 360 px on
	 * a 720 px screen.
	 */
	private int screenWidth = 0; 
	/**
	 * Copy of the text taken when save starts, so the upload sends what was typed at that moment
	 * even if the box changes afterwards.
	 */
	private String content;
	private LinearLayout playout;
	private LinearLayout slayout;
	private String resultMsg;
	// 提交返回结果
	private String submitResult;
	// 服务器连接
	private HttpPostService httpPostService = null;
		
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this); 
		setView(R.layout.feedback_view);
		setTitleBar(getString(R.string.title_back),getString(R.string.feedback_title),getString(R.string.title_commit));
		 // 服务器连接初始化
        httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		// initView reads the title-bar buttons from baseLayout, and setListeners then wires them
		// up.
		initView();
		this.setListeners();
	}

	
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		titleBack = baseLayout.leftButton;
		saveBtn = baseLayout.rightButton;
		feed = (EditText)findViewById(R.id.feed);
		feed.setWidth(screenWidth/2);
		playout = (LinearLayout) findViewById(R.id.feed_playout);
		slayout = (LinearLayout) findViewById(R.id.feed_view_slayout);
	}
	/**
	 *  添加监听
	 */
	private void setListeners() {
		titleBack.setOnClickListener(clickListener);
		saveBtn.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack://返回
				back();
				break;
			case R.id.titleSave://保存
				save();
				break;
			}
		}
	};
	
	/**
	 * 返回
	 */
	private void back() {
		this.finish();
	}
	
	/**
	 * 保存
	 */
	public void save(){
		try {
			// Only an exactly empty string is refused; text made only of spaces is still sent.
			if(!feed.getText().toString().equals("")){
				
				// The button is disabled before the upload starts so the same feedback is not sent
				// twice; it is re-enabled only if the upload fails and the screen stays open.
				saveBtn.setClickable(false);
				content = feed.getText().toString();
				new AsyncDataLoader(asyncCallback).execute();	
				
			}else{
				Toast.makeText(this, getString(R.string.fill_content), Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.save_exception), Toast.LENGTH_LONG).show();
		}
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback(){

		/**
		 * 弹出进度条
		 */
		@Override
		public void onPrepare() {
            Briroro.getInstance().addLoadingWin(FeedBackActivity.this, playout,
                    slayout, getString(R.string.saving_feedback));
        }
        
		/**
		 * 提交参数
		 */
		@Override
		public void onStart() {
			try {
				// The text is turned into bytes with the platform default charset and
				// Base64-encoded; Base64 output holds no quote characters, so the text cannot
				// break the single-quoted payload.
				String param = "{'key':'"+Global.KEY+"','imei':'"+ Global.getImei()+"','content':'"+Base64Util.encode(content.getBytes()) + "'}"; 	
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post("service/feedback/submitbasefeedback",parameter);
				// Without a reply resultMsg is empty, and onFinish reports the failure and keeps the
				// screen open.
				resultMsg = JsonUtils.getString("msg", submitResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 显示返回信息并关闭页面
		 */
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(playout, slayout);
			// An empty or missing msg counts as failure whatever else the reply holds; any
			// non-empty msg is shown as it is and the submit is treated as done.
			if (TextUtils.isEmpty(resultMsg)) {
				Toast.makeText(FeedBackActivity.this, getString(R.string.save_exception), Toast.LENGTH_LONG).show();
				saveBtn.setClickable(true);
				return;
			}
			Toast.makeText(FeedBackActivity.this, resultMsg, Toast.LENGTH_LONG).show();
			// The screen closes once the server has replied.
			FeedBackActivity.this.finish();
		}
	
	};
		
}
