/*
 * Shows one work log passed in by the caller: onCreate reads the WorkLogVO, and initView finds the
 * views and then calls bandViewData to fill them. Content and handler text are held Base64-encoded
 * and decoded for display. The handler section appears only when a handler name is set. A long
 * press on the content opens a one-item menu that copies the shown text to the clipboard.
 */
package com.briroro.waiqintong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.vo.WorkLogVO;

/**
 * 工作日志消息查看界面
 * @ClassName: WorklogViewActivity 
 * @Description:用于显示用户收到的工作日志内容
 */
public class WorklogViewActivity extends BaseActivity {
    /**返回按钮*/
	private Button back;
	/**日志内容*/
	private TextView worklogContent;
	/**消息类型*/
	private ImageView worklogtypeImg;
	/**处理人布局*/
	private LinearLayout handleLayout;
	/**日志处理内容*/
	private TextView handleContent;
	/**日志处理时间*/
	private TextView handleTime;
	/**处理人*/
	private TextView handleName;
	/**工作日志VO*/
	private WorkLogVO workLog;
	
    /**初始化工作日志通知消息界面启动参数*/
    @Override
    protected void onCreate(Bundle paramBundle) {
	    super.onCreate(paramBundle);
	    Intent intent = getIntent();
	    // The caller must put a WorkLogVO under the "worklog" key, because every field that
	    // bandViewData shows comes from this object.
	    workLog = (WorkLogVO)intent.getSerializableExtra("worklog");
        setView(R.layout.work_log_detaill);
		setTitleBar(getString(R.string.title_back),getString(R.string.logdetail_title),"");
        initView();
        setListeners();
    }

    /**设置组件监听*/
    private void setListeners(){
    	back.setOnClickListener(clickListener);
    }
    
    /**初始化组件*/
    private void initView(){
    	this.back = baseLayout.leftButton;
    	this.worklogContent = (TextView)findViewById(R.id.detail_work_log_content);
    	this.handleLayout = (LinearLayout)findViewById(R.id.work_log_handler_layout);
    	this.worklogtypeImg = (ImageView)findViewById(R.id.worklog_type_img);
    	this.handleContent = (TextView)findViewById(R.id.work_log_handle_content);
    	this.handleTime = (TextView)findViewById(R.id.work_log_handler_time);
    	this.handleName = (TextView)findViewById(R.id.work_log_handler_name);
    	// Must run after the findViewById calls above, since it writes into those views.
    	bandViewData();
    }
    
    /**数据绑定*/
    private void bandViewData(){
    	// The decoded bytes become text in the platform default charset.
    	worklogContent.setText(new String(Base64Util.decode(workLog.getContent())));
    	worklogContent.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(getString(R.string.control_option));
				// Item id 0 is the value that onContextItemSelected checks for.
				menu.add(0, 0, 0, getString(R.string.copy));
			}
    		
    	});
    	// Because the comparison starts from the literal, a null type gives false instead of an
    	// exception, so null and every type other than P get the message icon.
    	if ("P".equals(workLog.getType())){
    		worklogtypeImg.setImageResource(R.drawable.work_log_over_icon);
    	}else{
    		worklogtypeImg.setImageResource(R.drawable.worklog_message);
    	}
    	// TextUtils.isEmpty is true for both null and an empty name, so either case takes the
    	// no-handler branch.
    	if (!TextUtils.isEmpty(workLog.getHandlerName())){
    		handleLayout.setVisibility(View.VISIBLE);
    		handleContent.setText(new String(Base64Util.decode(workLog.getHandleContent())));
    		handleTime.setText(getString(R.string.pinglunshijian)+":"+workLog.getHandletime());
    		handleName.setText(getString(R.string.pinglunren)+":"+workLog.getHandlerName());
    	}else{
    		handleLayout.setVisibility(View.GONE);
    		// With no handler, the time line shows the creation time and the name line shows the
    		// weipingjia string.
    		handleTime.setText(getString(R.string.creat_time)+":"+workLog.getCreatetime());
    		handleName.setText(getString(R.string.weipingjia));
    	}
    }
	
    /**列表选择菜单事件监听*/
    public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0){
		   ClipboardManager clip = (ClipboardManager)getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
		   // Copies the decoded text as shown, not the Base64 value held in workLog.
		   clip.setText(worklogContent.getText());
		   System.out.println("复制了什么:"+worklogContent.getText());
		   BriroroToast.show(this, getString(R.string.copy_complete));
		}
		// Every item is passed on to the base class, including the copy item handled above.
		return super.onContextItemSelected(item);
	}

	/**按钮事件监听接口*/
    private android.view.View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
		    	// Only titleBack finishes the screen; other ids are ignored.
		    	case R.id.titleBack:
		    		WorklogViewActivity.this.finish();
		    		break;
		    }
		}
	};
}
