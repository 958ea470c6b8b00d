/*
 * Lets the user write a handling note on an application held on the server and submit it with the
 * status string passed in by the launching intent. Text can be typed or added by speech
 * recognition, and it is capped at 150 characters with a live count of characters left. Submitting
 * asks for confirmation first. An AsyncDataLoader callback then shows a loading overlay, posts the
 * Base64-encoded note with the application's server id and status, and on success writes the
 * handler's name, id and time plus the note into the local database before closing. onStart stores
 * the raw reply in submitResult, and onFinish reads it from there.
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
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 写了审批后的内容的编辑页面
 */
public class HandleApplyActivity extends BaseActivity {
	private Button back;
	private Button send;
	private EditText handlerContent;
	/**
	 * Read from the "applyID" extra in onCreate; it both identifies the application in the request
	 * and keys the local row that is updated on success.
	 */
	private Long serverID;//申请在服务器上的id
	private String status=null;//是否通过
	private LinearLayout upateplayout;
	private LinearLayout upateslayout;
	private String submitResult;//提交是否成功
	private HttpPostService httpPostService=null;//请求服务器
	private TextView contentNum;//提示还可以输入多少字
	private DBService dbService; //数据库访问工具
	private ImageButton spkeBtn;//启动语音识别按钮（小喇叭）
		
	/**
	 * One listener serves all four clickable views and picks the action by view id, so any new
	 * clickable view needs its own case here.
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
					backActivity();//返回审批页面
					break;
				case R.id.titleSave:
					sendContent();//提交审批内容
					break;
			}
		}		
	};
	
	//提交数据的异步回调
	private AsyncDataLoader.Callback asyncCallback=new AsyncDataLoader.Callback(){

		@Override
		public void onPrepare() {
			// The overlay covers the two layouts found in initView, and onFinish removes it before
			// it reads the reply.
			Briroro.getInstance().addLoadingWin(HandleApplyActivity.this, upateplayout, upateslayout,getString(R.string.commiting_applycheck));
		}

		@Override
		public void onStart() {//发送请求
			try {
				// The note is Base64-encoded from the platform's default-charset bytes, so the
				// free text is not placed raw inside the single-quoted param string.
				String content=new String(Base64Util.encode(handlerContent.getText().toString().getBytes()));
				// Values are joined into a single-quoted, JSON-like string by plain concatenation,
				// and the whole string is sent as the one form field "param"; a null status is
				// written as the text null.
				String param = "{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','server_id':'"+String.valueOf(serverID)+"','handle_content':'"+content+"','handle_status':'"+status+"'}";
            	HashMap<String, String> parameter = new HashMap<String, String>();
            	parameter.put("param", param);
				// The reply is kept in a field for onFinish; if an exception is thrown before this
				// assignment, submitResult keeps its earlier value, which is null on the first
				// send.
				submitResult = httpPostService.Post("service/apply/applybasepass", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onFinish() {//结束请求，开始处理返回的结果
			Briroro.getInstance().removeLoadingWin(upateplayout, upateslayout);	
			System.out.println("---------------服务器返回的内容是:"+submitResult);
			// The database is opened before the try and closed in finally, so it is released on
			// success, on a rejected reply and on a parse failure alike.
			dbService.open();
			try {
				// Only a true result leads to the local update and to closing the page; otherwise
				// the page stays open with the note intact.
				boolean submitFlg=Validate.getInstance().checkResult(submitResult, HandleApplyActivity.this);
				if(submitFlg){
					// The note is encoded the same way as in onStart, so the local record holds
					// the same form that was sent.
					String content=new String(Base64Util.encode(handlerContent.getText().toString().getBytes()));
					JSONObject dataObj=JsonUtils.getJSONObject("data", submitResult);
					String handletime=JsonUtils.getString("handletime", dataObj);
					String handlername=JsonUtils.getString("handlerName", dataObj);
					Long handlerid=JsonUtils.getLong("handlerId", dataObj);
					dbService.updateApplyHandle(handlername,handlerid,content,handletime,status,serverID);
					finish();
				}	
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from reading the reply or updating the database ends here with a
				// toast, and the page stays open.
				BriroroToast.show(HandleApplyActivity.this,getString(R.string.saving_applycheck_exception));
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
			// The request is sent only after the user confirms the dialog; each confirmation
			// starts a new loader.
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
		// The intent must carry extras, because getExtras() returns null otherwise; a missing
		// "applyID" key yields 0.
		this.serverID=bundle.getLong("applyID");
		this.status=bundle.getString("status");
		setView(R.layout.apply_handle_write_view);
		setTitleBar(getString(R.string.title_back), getString(R.string.apply_title),getString(R.string.title_commit));
		
		// initView must run after setView and setTitleBar because it looks up views in that layout
		// and title bar, and setListeners must follow initView because it attaches to those views.
		initView();
		
		setListeners();
		
		dbService = new DBService(this);
		
		this.httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,this);
	}
	
	private void setListeners(){
		handlerContent.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {//文字改变后验证字数长度(最大输入长度150字)
				int num=s.toString().length();
				// Example: pasting text to reach 160 characters deletes from index 140, leaving
				// 140. setText then fires this watcher again with 140, which takes the else branch
				// and shows 10.
				if(num>150){
					s.delete(140, s.toString().length());
					handlerContent.setText(s);
					handlerContent.setSelection(handlerContent.getText().length());
				}else{
					// The count shows characters left, for example 130 after 20 typed.
					contentNum.setText((150-num)+"");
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
		
		contentNum.setOnClickListener(clickListener);//清空审批内容
		spkeBtn.setOnClickListener(clickListener);//语音控制
		back.setOnClickListener(clickListener);//返回上一页
		send.setOnClickListener(clickListener);//保存并提交
	}
	
	private void backActivity(){//返回事件
		// Confirmation is asked only when there is text to lose; an empty editor closes at once.
		if(!handlerContent.getText().toString().equals("")){
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.giveup_action))
				.setPositiveButton(R.string.ok,backListener)
				.setNegativeButton(R.string.cancel, null)
				.create().show();
		}else{
			finish();
		}		
	}
	
	public void speakContent() {//判断是不是有语音输入功能
		PackageManager pm = getPackageManager(); 
		List<ResolveInfo> activities = pm.queryIntentActivities( new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0); 
		// An empty list means no installed activity handles speech recognition, so the user gets a
		// toast instead of a failing launch.
		if (activities.size() == 0 ) { 	
			BriroroToast.show(this, getString(R.string.no_voice_device)); 		
		} else { 	
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);		
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				//提示语，在语音识别中显示
	        	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo"); 		
	        	// The result comes back to onActivityResult under this request code.
	        	startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE); 	
        	}    
	}
	//语音识别结果
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  	
		if (requestCode == Global.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {  
			// The first entry is the recognizer's best match. It is appended to the existing text,
			// and the setText passes through the length watcher, so the 150 limit still applies.
			String str=data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS).get(0).toString();
			if(!TextUtils.isEmpty(str)){//只有有录入内容才添加到编辑框中
				String oldStr=handlerContent.getText().toString();
				handlerContent.setText(oldStr+str);
			}else{
				BriroroToast.show(this,getString(R.string.recording_fail));
			}		
		}
		// Other request codes and cancelled recognitions go straight to the base class with no
		// change to the text.
		super.onActivityResult(requestCode, resultCode, data); 	
	}
	
	//提交
	public void sendContent(){
		String content=handlerContent.getText().toString();
		// An empty note shows a toast and sends nothing; a non-empty note needs the dialog's OK
		// before sendListener starts the upload.
		if(!TextUtils.isEmpty(content)){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.attention))
			.setMessage(getString(R.string.sure_checkapply))
			.setPositiveButton(R.string.ok,sendListener)
			.setNegativeButton(R.string.cancel, null).create().show();
		}else{
			BriroroToast.show(this, getString(R.string.checkapply_notnull));
		}			
	}	
	
	//清空
	private void clean(){
		String content=handlerContent.getText().toString();
		System.out.println("-------内容是:"+content);
		// With an empty editor nothing happens; otherwise the text is cleared only after
		// confirmation.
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
		// The back and submit buttons come from the base activity's title bar, not from this
		// page's layout.
		back=baseLayout.leftButton;
		send = baseLayout.rightButton;
		
		upateplayout=(LinearLayout)findViewById(R.id.worklog_write_view_playout);
        upateslayout=(LinearLayout)findViewById(R.id.worklog_write_view_slayout);	
        
		handlerContent=(EditText)findViewById(R.id.worklog_handle_content_edit);
		contentNum=(TextView)findViewById(R.id.content_del_num);
		spkeBtn = (ImageButton)findViewById(R.id.spake_content_btn);

	}
	
}
