/*
 * Shows and saves the general settings: two notification checkboxes and two three-way choices for
 * image and voice quality. onCreate loads the layout and the default SharedPreferences, fills the
 * widgets from them in init, then wires the click listener. onStop writes the current widget state
 * back, so every change is saved whenever the screen stops. Checkboxes are stored as 0 or 1 and
 * each radio group as 0, 1 or 2, under setting_server, setting_chat, setting_image and
 * setting_voice.
 */
package com.briroro.waiqintong.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.briroro.waiqintong.Global;

/**
 * 用于tab视图上点击通用的设置的视图
 */
public class TSettingActivity extends BaseActivity {
    /**
     * Set in init from baseLayout.leftButton, so this is the title bar's back button, not a view
     * from common_setting.
     */
    private Button back;
    //公告提醒复选框，消息提醒复选框
    private CheckBox cbServer,cbChat;
    //图片质量单选按钮，语音质量单选按钮
    private RadioButton rbImage1,rbImage2,rbImage3,rbVoice1,rbVoice2,rbVoice3;
    //点击后切换对应复选框的布局
    private LinearLayout  workLogLayout,customerMarkLayout;
    // 存储所有设置信息的SharedPreferences对象
    private static SharedPreferences settings;
    /**点击事件*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.titleBack://后退
                    TSettingActivity.this.finish();
                    break;
                case R.id.work_log_Layout://工作日志布局
                	// Tapping anywhere on the row flips the checkbox; the new state reaches the
                	// preferences only when onStop runs.
                	cbServer.setChecked(cbServer.isChecked()?false:true);
                	break;
                case R.id.customer_mark_Layout:
                	cbChat.setChecked(cbChat.isChecked()?false:true);
                	break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不显示系统标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置布局与标题栏
        setView(R.layout.common_setting);
        // setView must come before init, because init looks its widgets up with findViewById in
        // this layout.
        setTitleBar(getString(R.string.title_back), getString(R.string.common_setting),"");
        //获取配置文件
        settings = PreferenceManager.getDefaultSharedPreferences(TSettingActivity.this);
        //初始化控件值
        this.init();
        //设置监听
        this.setListeners();
    }
    
    /**
     * Must run after init, since it attaches the listener to fields that init fills; called
     * earlier they would still be null.
     */
    private void setListeners() {
        //后退事件监听
        back.setOnClickListener(clickListener);
        workLogLayout.setOnClickListener(clickListener);
        customerMarkLayout.setOnClickListener(clickListener);
    }
    /**初始化控件值*/
    private void init() {
        back = baseLayout.leftButton;
        cbServer = (CheckBox)findViewById(R.id.server_notify);
        cbChat = (CheckBox)findViewById(R.id.chat_notify);
        rbImage1 = (RadioButton)findViewById(R.id.image1);
        rbImage2 = (RadioButton)findViewById(R.id.image2);
        rbImage3 = (RadioButton)findViewById(R.id.image3);
        rbVoice1 = (RadioButton)findViewById(R.id.voice1);
        rbVoice2 = (RadioButton)findViewById(R.id.voice2);
        rbVoice3 = (RadioButton)findViewById(R.id.voice3);
        workLogLayout = (LinearLayout)findViewById(R.id.work_log_Layout);
        customerMarkLayout = (LinearLayout)findViewById(R.id.customer_mark_Layout);
        // Until the settings are first saved, the widgets keep their layout defaults; after that
        // the stored values are shown, also on the first open after the app restarts.
        if(Global.IS_FIRST_TSETTING && !settings.contains("setting_server")){
        	// Once the flag is cleared, later opens in this process read the preferences even if
        	// nothing has been saved; getInt then falls back to 0, which unchecks both boxes and
        	// selects the first button of each group.
        	Global.IS_FIRST_TSETTING=false;
        }else{
        	//接数据
        if(settings.getInt("setting_server", 0)==0){
        	// Any nonzero value counts as checked, though onStop only ever writes 0 or 1.
        	cbServer.setChecked(false);
        }else{
        	cbServer.setChecked(true);
        }
        if(settings.getInt("setting_chat", 0)==0){
        	cbChat.setChecked(false);
        }else{
        	cbChat.setChecked(true);
        }
        //图片质量选择
        if(settings.getInt("setting_image", 0)==0){
        	// A stored value other than 0, 1 or 2 matches no branch and leaves the layout's
        	// default button selected.
        	rbImage1.setChecked(true);
        }else if(settings.getInt("setting_image", 0)==1){
        	rbImage2.setChecked(true);
        }else if(settings.getInt("setting_image", 0)==2){
        	rbImage3.setChecked(true);
        }
        //语音质量的选择
        if(settings.getInt("setting_voice", 0)==0){
        	rbVoice1.setChecked(true);
        }else if(settings.getInt("setting_voice", 0)==1){
        	rbVoice2.setChecked(true);
        }else if(settings.getInt("setting_voice", 0)==2){
        	rbVoice3.setChecked(true);
        }
        }
        
    }
    /**停止时把设置保存到配置文件*/
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("setting_server", cbServer.isChecked()?1:0);
    	editor.putInt("setting_chat", cbChat.isChecked()?1:0);
    	// 0 is also the result when neither the second nor the third button is checked, so the
    	// first choice and an empty group are both saved as 0.
    	int imagetemp = 0;
    	if(rbImage2.isChecked()){
    		imagetemp=1;
    	}else if(rbImage3.isChecked()){
    		imagetemp=2;
    	}
    	int voicetemp = 0;
    	if(rbVoice2.isChecked()){
    		voicetemp=1;
    	}else if(rbVoice3.isChecked()){
    		voicetemp=2;
    	}
        editor.putInt("setting_image", imagetemp);
        editor.putInt("setting_voice", voicetemp);
        //将数据保存入配置文件
        editor.commit();
    }
   
}
