/*
 * Lets the user write visit notes for a mark point and submit them, which also records a sign-out.
 * Three ids arrive with the launching intent: the mark and sign-in ids are sent to the server, and
 * the check id is used only locally. The text is capped at 1500 characters and can be filled by
 * speech recognition. After the user confirms, an AsyncDataLoader callback posts the escaped
 * notes. On a successful reply it marks the local sign-out record with the current time, stamps
 * every visit id the server returned, and closes the page. onStart leaves the reply in
 * submitResult for onFinish to read.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 写了拜访内容的编辑页面
 */
public class HandleSigncontentActivity extends BaseActivity {
	private Button back;
	private Button send;
	private EditText handlerContent;
	/**
	 * Not sent to the server; it only selects the local record that onFinish marks as signed out.
	 */
	private Long checkID;//签退的id
	private Long markID;//MARK点的id
	private Long signID;//签到的id
	private LinearLayout upateplayout;
	private LinearLayout upateslayout;
	private String submitResult;//提交是否成功
	private HttpPostService httpPostService=null;//请求服务器
	private TextView contentNum;//提示还可以输入多少字
	private DBService dbService; //数据库访问工具
	private ImageButton spkeBtn;//启动语音识别按钮（小喇叭）
		
	/**
	 * One listener serves all four clickable views and picks the action by view id.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.spake_content_btn:
					speakContent();//语音输入	
					break;
				case R.id.content_del_num:
					clean();//清空内容
					break;
				case R.id.titleBack:
					backActivity();//返回页面
					break;
				case R.id.titleSave:
					sendContent();//提交按钮
					break;
			}
		}		
	};
	
	//提交数据的异步回调
	private AsyncDataLoader.Callback asyncCallback=new AsyncDataLoader.Callback(){

		@Override
		public void onPrepare() {
			// The overlay stays until onFinish removes it, before the reply is read.
			Briroro.getInstance().addLoadingWin(HandleSigncontentActivity.this, upateplayout, upateslayout,getString(R.string.commiting_data));
		}

		@Override
		public void onStart() {//发送请求
			try {
				//转义反斜杠和单引号，避免破坏参数的JSON结构
				String content=handlerContent.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
				// poiType is always sent as the fixed value C. markID goes out as poiId and signID
				// as slId, and the whole string travels as the single form field "param".
				String param = "{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','poiId':'"+String.valueOf(markID)+"','slId':'"+String.valueOf(signID)+"','poiType':'C','visit_content':'"+content+"'}";
            	HashMap<String, String> parameter = new HashMap<String, String>();
            	parameter.put("param", param);
				// The reply is stored for onFinish; if an exception is thrown before this
				// assignment, submitResult keeps its earlier value, which is null on the first
				// send.
				submitResult = httpPostService.Post("service/singinlocus/savesinginlous", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		@Override
		public void onFinish() {//结束请求，开始处理返回的结果
			Briroro.getInstance().removeLoadingWin(upateplayout, upateslayout);	
			System.out.println("---------------服务器返回的内容是:"+submitResult);
			// Opened before the try and closed in finally, so the database is released on every
			// outcome.
			dbService.open();
			try {
				// Only a true result updates local records and closes the page; otherwise the
				// notes stay for another try.
				boolean submitFlg=Validate.getInstance().checkResult(submitResult, HandleSigncontentActivity.this);
				if(submitFlg){
					JSONObject obj=JsonUtils.getJSONObject("data", submitResult);//获得服务器返回的拜访ID
					String visitId=JsonUtils.getString("visitId", obj);
					// The sign-out time comes from the device clock, formatted like 2020-01-31
					// 17:05:09.
					SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String signOutTime=sf.format(new Date());
					// The sign-out record for checkID is written before the visit loop, so a
					// failure inside the loop leaves this update in place.
					dbService.updateSignout(checkID,"O",signOutTime);
					// The pipe is escaped because split takes a regular expression. Example:
					// "12|15" gives two pieces and two updates, and a string without a pipe gives
					// one.
					String[] visitArray=visitId.split("\\|");
					for(int i=0;i<visitArray.length;i++){
						// A piece that is not a number throws NumberFormatException; the catch
						// below turns it into a toast, and the page stays open.
						Long visitID=Long.valueOf(visitArray[i]);
						System.out.println("---------当前处理的是签退,服务器上的拜访ID是:"+visitID+",POI的ID是:"+String.valueOf(markID));
						// Each pass formats a fresh Date, so these times can differ slightly from
						// signOutTime.
						dbService.updateVisitPOI(visitID,markID, "sign_out_time", sf.format(new Date()));
					}
					finish();
				}	
			} catch (Exception e) {
				e.printStackTrace();
				// Reached on any exception from reading the reply or updating the database.
				BriroroToast.show(HandleSigncontentActivity.this, getString(R.string.saving_piyue_exception));
			}finally{
				dbService.close();
			}
		}
		
	};
	DialogInterface.OnClickListener cleanListener=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			handlerContent.setText("");
		}		
	};
	DialogInterface.OnClickListener sendListener=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Upload starts only after confirmation; each confirmation starts a new loader.
			new AsyncDataLoader(asyncCallback).execute();		
		}		
	};
	DialogInterface.OnClickListener backListener=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}	
	};
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);	
		Bundle bundle=getIntent().getExtras();
		// Each missing key yields 0 from getLong, and the intent must carry extras or getExtras()
		// returns null.
		this.markID=bundle.getLong("markID");
		this.signID=bundle.getLong("signID");
		this.checkID=bundle.getLong("checkID");
		// The layout and title bar must be set before initView reads views from them, and initView
		// must run before setListeners attaches to those views.
		setView(R.layout.sign_handle_write_view);
		setTitleBar(getString(R.string.title_back), getString(R.string.signcontent_title),getString(R.string.title_commit));
		
		initView();
		
		setListeners();
		
		dbService = new DBService(this);
		
		this.httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,this);
	}
	
	private void setListeners(){
		handlerContent.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {//文字改变后验证字数长度(最大输入长度1500字)
				int num=s.toString().length();
				// Example: pasting to reach 1510 characters deletes from index 1490, leaving 1490.
				// setText fires this watcher again, which then shows 10.
				if(num>1500){		
					s.delete(1490, s.toString().length());
					handlerContent.setText(s);
					handlerContent.setSelection(handlerContent.getText().length());
				}else{
					// For example, 1200 characters typed shows 300 left.
					contentNum.setText((1500-num)+"");
				}				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}		
		});
		
		contentNum.setOnClickListener(clickListener);
		spkeBtn.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
	}
	
	private void backActivity(){//返回事件
			// Confirmation is asked every time, even with an empty editor.
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.giveup_action))
				.setPositiveButton(R.string.ok,backListener)
				.setNegativeButton(R.string.cancel, null)
				.create().show();	
	}
	
	public void speakContent() {//判断是不是有语音输入功能
		PackageManager pm = getPackageManager(); 
		List<ResolveInfo> activities = pm.queryIntentActivities( new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0); 
		// An empty list means no speech recognizer is installed, so the user gets a toast.
		if (activities.size() == 0 ) { 	
			BriroroToast.show(this, getString(R.string.no_voice_device)); 		
		} else { 	
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);		
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				//提示语，在语音识别中显示
	        	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo"); 		
	        	startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE); 	
        	}    
	}
	//语音识别结果
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  	
		if (requestCode == Global.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {  
			// The best match is appended to the current text, and the setText passes through the
			// 1500-character watcher.
			String str=data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS).get(0).toString();
			if(!TextUtils.isEmpty(str)){//只有有录入内容才添加到编辑框中
				String oldStr=handlerContent.getText().toString();
				handlerContent.setText(oldStr+str);
			}else{
				BriroroToast.show(this,getString(R.string.recording_fail));
			}		
		}
		// Other request codes and cancelled recognitions go to the base class with the text
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data); 	
	}
	
	//提交
	public void sendContent(){
		String content=handlerContent.getText().toString();
		// Empty notes get a toast and send nothing; otherwise the dialog's OK triggers
		// sendListener.
		if(!TextUtils.isEmpty(content)){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.attention))
			.setMessage(getString(R.string.sure_signcontent))
			.setPositiveButton(R.string.ok,sendListener)
			.setNegativeButton(R.string.cancel, null).create().show();
		}else{
			BriroroToast.show(this, getString(R.string.sign_notnull));
		}			
	}	
	
	//清空
	private void clean(){
		String content=handlerContent.getText().toString();
		System.out.println("-------内容是:"+content);
		// Nothing happens for an empty editor; otherwise clearing waits for confirmation.
		if(!TextUtils.isEmpty(content)){
			System.out.println("------------进入条件了----------");
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.sure_cleartext))
				.setPositiveButton(R.string.ok,cleanListener)
				.setNegativeButton(R.string.cancel, null)
				.create().show();
		}
	}

	
	private void initView(){
		// The back and submit buttons are the base activity's title-bar buttons; the rest come
		// from the page layout.
		back=baseLayout.leftButton;
		send = baseLayout.rightButton;
		
		upateplayout=(LinearLayout)findViewById(R.id.worklog_write_view_playout);
        upateslayout=(LinearLayout)findViewById(R.id.worklog_write_view_slayout);	
        
		handlerContent=(EditText)findViewById(R.id.worklog_handle_content_edit);
		contentNum=(TextView)findViewById(R.id.content_del_num);
		spkeBtn = (ImageButton)findViewById(R.id.spake_content_btn);

	}
	
}
