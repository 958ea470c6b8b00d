/*
 * Shows the latest work log messages for one message group. onCreate clears the launching
 * notification and binds the views, and each onResume starts an AsyncDataLoader whose callback
 * shows a loading overlay, reads rows into WorkLogVO objects and then builds the list adapter. The
 * data field carries the rows from the read step to the adapter step.
 */
package com.briroro.waiqintong.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briroro.waiqintong.adapter.WorklogMessageAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.vo.WorkLogVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志消息界面
 */
public class WorklogMessageActivity extends BaseActivity {
    /**返回按钮*/
	private Button back;
	private LinearLayout paramLayout;
	private ListView listView;
	/**状态栏通知ID*/
	private int noticeID = 0;
	private String messageGroupID = null;
	/**日志消息数据*/
	private List<WorkLogVO> data = null;
	/**数据库操作类*/
	private DBService db;
	
    /**初始化日志消息界面启动参数*/
    protected void onCreate(Bundle paramBundle) {
	    super.onCreate(paramBundle);
	    Bundle bundle = getIntent().getExtras();
	    // Bundle.getInt returns 0 when the key is absent, so 0 means no status bar notification
	    // needs cancelling.
	    noticeID = bundle.getInt("notice_id");
	    // Parsed with Long.valueOf during loading; a null or non-numeric value throws there and is
	    // caught after the rows are already read.
	    messageGroupID = bundle.getString("messageGroupID");
		if(noticeID > 0){
			//清除状态栏通知
	    	NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    	nm.cancel(noticeID);
	    }
        db = new DBService(this);
        setView(R.layout.worklog_message_list_view);
		setTitleBar(getString(R.string.title_back),getString(R.string.worklogmsg_title),"");
        initView();
        setListeners();
    }

    /**重写基类的该方法，用于加载异步数据*/
    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list is re-read
		// each time the screen returns to the front.
		new AsyncDataLoader(asyncCallback).execute();
	}
    
    /**设置组件监听*/
    private void setListeners(){
    	back.setOnClickListener(clickListener);
    }
    
    /**初始化组件*/
    private void initView(){
    	this.back = baseLayout.leftButton;
    	this.paramLayout = (LinearLayout)findViewById(R.id.worklog_message_list_view_param_layout);
    	this.listView = (ListView)findViewById(R.id.worklog_message_list_view);
    }

    /**异步数据加载接口*/
    private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(WorklogMessageActivity.this, paramLayout, listView, getString(R.string.loading_rizhimsg));
		}
		@Override
		public void onStart() {
			//初始化数据库连接
			db.open();
			// Declared outside the try so the finally block can close it; it stays null if the
			// query throws.
			Cursor c = null;
		    try {
		        c = db.findWorklogMessageList(50);
		        data = new ArrayList<WorkLogVO>();
		        WorkLogVO worklog = null;
		        // Column indexes 0 to 12 must follow the column order of the DBService query, so a
		        // change to that query needs the same change here.
		        while (c.moveToNext()){
		        	worklog = new WorkLogVO();
		        	worklog.setId(c.getLong(0));
		        	worklog.setType(c.getString(1));
		        	worklog.setContent(c.getString(2));
		        	worklog.setCreatetime(c.getString(3));
		        	worklog.setHandlerName(c.getString(4));
		        	worklog.setHandlerId(c.getString(5));
		        	worklog.setHandleContent(c.getString(6));
		        	worklog.setHandletime(c.getString(7));
		        	worklog.setUserId(c.getLong(8));
		        	worklog.setUserName(c.getString(9));
		        	worklog.setMsgType(c.getString(10));
		        	worklog.setServerId(c.getLong(11));
		        	worklog.setViewStatus(c.getString(12));
		        	data.add(worklog);
		        }
		        // Runs only after every row was read, so a failure here still leaves the full list
		        // in data.
		        db.updateMessageGroupNoread(0, Long.valueOf(messageGroupID), "WORKLOG");
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }finally {
		        if (c != null) {
		        	c.close();
		        }
		        db.close();
		    }
		}
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			// A new adapter over data replaces the old one on each resume.
			WorklogMessageAdapter adapter = new WorklogMessageAdapter(WorklogMessageActivity.this, R.layout.worklog_message_list_view, data);
	        listView.setAdapter(adapter);
		}
	};
	
    /**按钮事件监听接口*/
    private android.view.View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the titleBack id is handled; clicks from other views do nothing.
			switch(v.getId()){
		    	case R.id.titleBack:
		    		WorklogMessageActivity.this.finish();
		    		break;
		    }
		}
	};
}
