/*
 * Lets the user write a completion remark for one work task, given by the taskId extra, and submit
 * it to the server. A text watcher caps the remark and shows how many characters are left; the
 * remark can also be cleared or extended by speech recognition. Submitting asks for confirmation,
 * then runs asyncCallback through AsyncDataLoader: onPrepare shows a loading overlay, onStart
 * posts the request and keeps the reply in submitResult, and onFinish removes the overlay, checks
 * the reply and, on success, writes the remark to the local task row and closes. Leaving without
 * submitting also asks for confirmation.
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
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;
import java.util.List;

/**填写备注并完成工作任务*/
public class TaskRemarkActivity extends BaseActivity{
	private Button back,send;
	/**
	 * Read in onCreate from the long "taskId" extra; callers must supply extras, since getExtras
	 * returns null without them and onCreate would then fail.
	 */
	private Long taskId;
	private EditText  remarkContent;
	private HttpPostService httpPostService =null;
	
	/**注册按钮的监听事件*/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {		
			case R.id.titleBack:
				backActivity();
				break;			
			case R.id.titleSave:	//提交任务备注
				sendContent();
				break;
			case R.id.content_del_num:			
				//清空备注内容
				clean();
				break;
			case R.id.spake_content_btn:	//语音转换文字
				speakContent();
				break;
			default:
				break;
			}
		}
	};
	private TextView contentNum;
	private ImageButton spkeBtn;
	private DBService dbService;
	private LinearLayout upateplayout,upateslayout;
	/**
	 * Written in onStart and read in onFinish; if the post throws it keeps its earlier value,
	 * which is null on the first submit.
	 */
	private String submitResult;
	
	/**调用异步发送
	 * 发送数据成功之后再更新本地数据
	 * */
	private  AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			//加入ContentView中加loading已经onFinish中remove
			Briroro.getInstance().addLoadingWin(TaskRemarkActivity.this,upateplayout, upateslayout, getString(R.string.commiting_task));
		}

		@Override
		public void onStart() {
    		try {
    			    //找到备注输入框的信息
    	    	String content=remarkContent.getText().toString();
    	    	//转义引号，避免破坏json结构
    	    	String escaped=content.replace("\\", "\\\\").replace("'", "\\'");
    			//把json包装一下
		        String param = "{'key':'"+ Global.KEY +"','imei':'"+Global.getImei()+"','worktask_id':'"+taskId+"','over_remark':'"+escaped+"'}";
		        //将json放到map里
		        HashMap<String, String> parameter = new HashMap<String, String>();
		        // The whole single-quoted JSON-like string travels as one form field named param.
		        parameter.put("param",param);
				//发送数据到服务器
				submitResult = httpPostService.Post("service/worktask/finishworktask", parameter);
		        
			} catch (Exception e) {
				// A failed post is only printed; onFinish still runs and validates whatever
				// submitResult holds.
				e.printStackTrace();
			}				
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(upateplayout, upateslayout);
			System.out.println("---------------服务器返回的内容是:" + submitResult);
			//提交成功之后把内容更新到本地数据中
		    dbService.open();
			// The database is opened just before the try, so the close in finally runs whether
			// validation or the update succeeds or throws.
			try {
				//校验服务器返回结果
			    boolean submitFlg = Validate.getInstance().checkResult(submitResult, TaskRemarkActivity.this);
		        //提交成功后更新本地数据库
		        if(submitFlg){
		         // The text is read again from the field instead of using the escaped copy, so the
		         // local row stores the remark as typed.
		         String content=remarkContent.getText().toString();
		         dbService.updateWorkTaskById(taskId, content);
			     // The screen closes only when the reply passes the check; otherwise it stays open
			     // with the text kept.
			     finish();
		        }
			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(TaskRemarkActivity.this, getString(R.string.save_task_exception));
			}finally{
			  dbService.close();
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		taskId = getIntent().getExtras().getLong("taskId");
		setView(R.layout.work_task_remark_view);
		setTitleBar(getString(R.string.title_back),getString(R.string.task_title), getString(R.string.title_commit));	
		initView();
		/**注册监听*/
		setListeners();
		//初始化数据库
		dbService=new DBService(this);
        httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, TaskRemarkActivity.this);

		
	}

	/**给控件添加监听事件*/
	private void setListeners() {
		/** 给备注输入框加上监听事件*/
		remarkContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: pasting text that makes 160 characters gives num 160, above 150, so
				// characters 140 to 159 are removed; the watcher runs again on the 140 left and
				// the counter shows 10.
				int num=s.toString().length();
				if( num > 150 ){
			          //超过150字时截断到140字
			          s.delete(140, s.toString().length());
			          remarkContent.setText(s);
			          remarkContent.setSelection(remarkContent.getText().length()); //光标移动到最后
			    }else{				
				// Shows the characters left, e.g. 150 - 120 = 30; at exactly 150 it shows 0 and no
				// cut happens.
				contentNum.setText(""+(150-num));
			    }
				
			}
		});
		// The counter view doubles as the clear button, handled by the content_del_num case.
		contentNum.setOnClickListener(clickListener);
		spkeBtn.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
		
	}
	/**退出按钮*/
	private void backActivity(){
		//弹出对话框
		new AlertDialog.Builder(this).setTitle(getString(R.string.attention)).setMessage(getString(R.string.giveup_action))
		.setPositiveButton(R.string.ok,backListener).setNegativeButton(R.string.cancel,null).create().show();
	}
	/**利用第三方做语音转换工具*/
	public void speakContent() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// queryIntentActivities finds installed recognizers; with none, only a toast is shown and
		// no activity is started.
		if (activities.size() != 0) {
			// Start an activity, the intent will contain the spoken text
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speech recognition demo");
			startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			BriroroToast.show(this, getString(R.string.no_voice_device));
		}
	}
	
	/**接收语音转文字的结果*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or a cancelled recognition, are passed on to the
		// superclass untouched.
		if (requestCode == Global.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// Only the first entry of the returned candidate list is used.
			String content=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString();
			if(!TextUtils.isEmpty(content)){
				String oldContent=remarkContent.getText().toString();
				// Recognized text is appended to the existing remark with no separator, and the
				// text watcher then applies the length cap.
				remarkContent.setText(oldContent + content);
			}else {
				BriroroToast.show(this, getString(R.string.recording_fail));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**确认清空内容*/
	 DialogInterface.OnClickListener cleanListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
	        remarkContent.setText("");
		}	
	};
	/**提交任务备注*/
	public void sendContent() {
		String content = remarkContent.getText().toString();
		// An empty remark never reaches the confirmation dialog or the server; only a toast is
		// shown.
		if (!TextUtils.isEmpty(content)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.attention)).setMessage(getString(R.string.sure_save_task))
					.setPositiveButton(R.string.ok,sendListener).setNegativeButton(R.string.cancel,null).create().show();
			
		} else {
			BriroroToast.show(this, getString(R.string.taskcontent_notnull));
		}

	}
	/**确认提交*/
	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
				//异步发送数据，更新本地数据
				new AsyncDataLoader(asyncCallback).execute();
				//跳转到显示界面
				Windows.getInstance().goWorkTaskActivity(TaskRemarkActivity.this,0L);
		}
	};
	/**确认放弃并退出*/
	DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	private void clean() {
		String content = remarkContent.getText().toString();
		System.out.println("-------内容是:" + content);
		// With an empty field there is nothing to clear, so no dialog is shown.
		if (!TextUtils.isEmpty(content)) {
			System.out.println("------------进入条件了----------");
			new AlertDialog.Builder(this).setTitle(getString(R.string.attention)).setMessage(getString(R.string.sure_cleartext))
			.setPositiveButton(R.string.ok,cleanListener).setNegativeButton(R.string.cancel,null).create().show();	
		}		
	}
	
	/**进行全局初始化*/
	private void initView() {
		back = baseLayout.leftButton;
		// The title bar's right button is the commit button, handled by the titleSave case.
		send = baseLayout.rightButton;
		upateplayout=(LinearLayout)findViewById(R.id.worktask_remark_view_playout);
		upateslayout=(LinearLayout)findViewById(R.id.worktask_remark_view_layout);
		remarkContent = (EditText) findViewById(R.id.worktask_remark_content_edit);
		contentNum=(TextView)findViewById(R.id.content_del_num);
		spkeBtn=(ImageButton)findViewById(R.id.spake_content_btn);
		
	}
	
	
	

}
