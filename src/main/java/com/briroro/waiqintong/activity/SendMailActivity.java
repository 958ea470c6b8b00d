/*
 * Composes an email with attachments: the user types recipient, subject and body, and can also
 * fill the body by speech recognition. The send button validates the three lengths and hands an
 * ACTION_SEND_MULTIPLE intent to an email app. Attachment paths arrive as one semicolon-separated
 * extra, selectPath, and each non-empty path becomes a file URI. Screen size is read into Global
 * before the layout is set, so the text fields can be sized to half the screen width. Leaving with
 * typed body text asks for confirmation first.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.Validate;

import java.util.ArrayList;
import java.util.List;

public class SendMailActivity extends BaseActivity {
	
	private Button create;
	private Button back;
	
	private EditText contentEditView;
	private EditText subjectEditView;
	private EditText mailForEditView;
	private ImageView contentSpeakBtn;
	
	/**
	 * Semicolon-separated file paths from the caller; must be non-null when send is tapped, as
	 * selectcontact splits it directly.
	 */
	private String selectPath;
	
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
        // Must run before initView, which sizes the fields from Global.Resolution_Width.
        setSize();
        
		setView(R.layout.send_mail);
		selectPath=this.getIntent().getExtras().getString("selectPath");		
		setTitleBar(getString(R.string.title_back), getString(R.string.send_mail), getString(R.string.title_send));
		
		initView();
		setListeners();
		
	}
	
	private void setListeners(){
		/*
		 * 添加左上角和右上角按钮监听事件
		 */
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		contentSpeakBtn.setOnClickListener(clickListener);
		
	}
	
	/**
	 * 内容初始化
	 */
	private void initView(){
		back=baseLayout.leftButton;
		create=baseLayout.rightButton;
		
		contentEditView=(EditText)findViewById(R.id.send_content_edit);
		subjectEditView=(EditText)findViewById(R.id.subject_edit);
		mailForEditView=(EditText)findViewById(R.id.mail_for_edit);
		contentSpeakBtn=(ImageView)findViewById(R.id.send_content_speak_btn);
		
		// Each field gets half the screen width, e.g. 360 pixels on a 720-pixel-wide screen.
		contentEditView.setWidth(Global.Resolution_Width/2);
		subjectEditView.setWidth(Global.Resolution_Width/2);
		mailForEditView.setWidth(Global.Resolution_Width/2);
	
	}
	
	/**
	 * 监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.titleBack:
				backActivity();
				break;
			case R.id.titleSave:
				selectcontact();
				break;
			case R.id.send_content_speak_btn:
				speakContent();
				break;
			}
		}
	};
	
	/**
	 * 校验输入并发送邮件
	 */
	private void selectcontact(){
		
		String content = contentEditView.getText().toString();
		// All three checks run before the combined test, so each invalid field can report on its
		// own; the numeric limits are passed straight to Validate.checkLength.
		boolean lengFlg1=Validate.getInstance().checkLength(content, "正文", 2000, 5, SendMailActivity.this);
		
		String subject = subjectEditView.getText().toString();
		boolean lengFlg2=Validate.getInstance().checkLength(subject, "主题", 100,3, SendMailActivity.this);
		
		String mailfor = mailForEditView.getText().toString();
		boolean lengFlg3=Validate.getInstance().checkLength(mailfor, "收件人", 2000, 5, SendMailActivity.this);
		
		if(lengFlg1 && lengFlg2 && lengFlg3){
			
			System.out.println("---------选择的文件路径是:"+selectPath);
			// Example: "/a.jpg;;/b.jpg;" splits to "/a.jpg", "", "/b.jpg" (the trailing empty
			// piece is dropped by split); the inner empty piece is skipped below, giving two
			// attachments.
			String []path = selectPath.split(";");
			
			Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);    
		    email.setType("application/octet-stream");    
		    
		    // The whole recipient field goes in as a single address entry, exactly as typed.
		    String [] tos = {mailfor};
			email.putExtra(Intent.EXTRA_EMAIL, tos);
			
		    email.putExtra(Intent.EXTRA_TEXT, content); //正文
		    email.putExtra(Intent.EXTRA_SUBJECT, subject);//设置邮件的标题   
		    
		    ArrayList<Uri> imageUris = new ArrayList<Uri>();
		    
		    for(int i = 0;i<path.length;i++){
		    	if(!path[i].equals("")){
		    		System.out.println("path:" + path[i]);
		    		imageUris.add(Uri.parse("file://" + path[i]));
		    	}
		    }
		    
		    email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris); 
		    Intent.createChooser(email, "Choose Email Client");    
		    // The send intent itself is started, and the screen closes right after, so returning
		    // from the email app does not come back here.
		    startActivity(email);

		    SendMailActivity.this.finish();
			
		}
		
	
	}
	/**
	 * Confirm action of the discard dialog shown by backActivity; closes the screen without
	 * sending.
	 */
	DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	SendMailActivity.this.finish();
        }
	};
	/**
	 * 返回到上个窗口，正文不为空时先确认
	 */
	private void backActivity(){

		String contentStr=contentEditView.getText().toString();
		// Only body text triggers the prompt; a typed subject or recipient alone closes straight
		// away.
		if(contentStr.length()>0){
			new AlertDialog.Builder(SendMailActivity.this).setTitle(getString(R.string.attention))
					.setMessage(getString(R.string.giveup_action))
					.setPositiveButton(R.string.ok,backListener)
					.setNegativeButton(R.string.cancel, null).create().show();
		}else{
			SendMailActivity.this.finish();
		}
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  if(resultCode==RESULT_OK){
			  switch (requestCode) {
			  case Global.VOICE_RECOGNITION_REQUEST_CODE:
				  // The first result is the recognizer's best match; it is appended to the
				  // existing body rather than replacing it.
				  ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				  String words = matches.get(0).toString();
				  if (!TextUtils.isEmpty(words)){
					  String str=contentEditView.getText().toString();
					  contentEditView.setText(str+words);
				  }else {
					  BriroroToast.show(SendMailActivity.this, getString(R.string.recording_fail));
				  }
				  break;
			  }
		  }
	}
	
	/**
	 * 语音输入正文
	 */
	public void speakContent() {
		PackageManager pm = getPackageManager();
		// Checks that some installed app handles speech recognition before launching, since
		// starting an intent nothing resolves would throw.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0){
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
			startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
		}else {
			BriroroToast.show(SendMailActivity.this, getString(R.string.no_voice_device));
		}
		
	}
	private void setSize(){
		// get screen metrics
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int nowWidth = dm.widthPixels;  // 宽度
        int nowHeigth = dm.heightPixels;  //高度
        // Saved into Global, where initView reads the width.
        Global.Resolution_Width = nowWidth;
        Global.Resolution_Height = nowHeigth;
	}
	
}
