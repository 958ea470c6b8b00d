/*
 * Lists up to 50 stored applications in two views: the user's own applications and those waiting
 * for the user's approval. Each tab button records the active view in nWhichButton, shows a
 * loading view and runs AsyncDataLoader with asyncCallback. onStart queries DBService with user
 * type "Y" or "O" to match, decodes the Base64 text columns and calls updateMessageGroupNoread for
 * this message group. onFinish then binds the result to a new ApplyAdapter. A long press offers
 * deletion, after which a "fresh_page" broadcast with name 1 makes freshReceiver reload the
 * current view.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briroro.waiqintong.adapter.ApplyAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ApplyVO;

import java.util.ArrayList;
import java.util.List;

public class AuditActivity extends BaseActivity {
	private DBService db;
	private ListView applyList;
	private LinearLayout paramLinearLayout;
	private Button back;
	private Button create;
	/**
	 * Parsed from the "messageGroupID" string extra and passed to updateMessageGroupNoread after
	 * each load that reads every row.
	 */
	private Long messageGroupID = Long.valueOf(0);
	/**
	 * Id of the notification that opened this screen; getInt gives 0 when the extra is absent, and
	 * 0 skips the cancel.
	 */
	private int noticeID = 0;
	/**
	 * Active tab, G_ATME (0) or G_LETTER (2); onStart maps G_ATME to user type "Y" and every other
	 * value to "O".
	 */
	private int nWhichButton = 0;
	private static final int G_ATME = 0;
	private static final int G_LETTER = 2;
	private List<ApplyVO> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		noticeID = bundle.getInt("notice_id");
		//remove the notice
		if (noticeID > 0) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(noticeID);
		}
		// The extra must be a decimal string; Long.valueOf throws NumberFormatException on null or
		// non-numeric text, which would end onCreate.
		messageGroupID = Long.valueOf(bundle.getString("messageGroupID"));
		initView();
		setListeners();
		// db is created after initView and setListeners but before onResume, the first point that
		// starts a load.
		db = new DBService(this);
	}

	@Override   
	protected void onResume() {   
	    super.onResume();
	    
	    // Every resume resets to the own-applications tab, so coming back from another screen
	    // always shows the G_ATME list.
	    setButtonStatus(G_ATME);
		// The loading view is added here and in the tab handlers because onPrepare is empty; the
		// broadcast-triggered reload adds none, though onFinish still calls removeLoadingWin.
		Briroro.getInstance().addLoadingWin(
    			AuditActivity.this, 
    			paramLinearLayout, 
    			applyList, "正在加载我的申请信息...");
	    new AsyncDataLoader(asyncCallback).execute();
	}
	
	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AuditActivity.this.finish();
			}
		});
		
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the apply-writing screen with null as the second argument; the list
				// refreshes through onResume when this screen comes back to the front.
				Windows.getInstance().goWriteApplyActivity(AuditActivity.this, null);
			}
		});
		
		baseLayout.aboutMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setButtonStatus(G_ATME);
				Briroro.getInstance().addLoadingWin(
		    			AuditActivity.this, 
		    			paramLinearLayout, 
		    			applyList, "正在加载我的申请信息...");
			    new AsyncDataLoader(asyncCallback).execute();
			}
		});
		
		baseLayout.letterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setButtonStatus(G_LETTER);
				Briroro.getInstance().addLoadingWin(
		    			AuditActivity.this, 
		    			paramLinearLayout, 
		    			applyList, "正在加载待我审批的申请信息...");
			    new AsyncDataLoader(asyncCallback).execute();
			}
		});	
	}

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback(){
		@Override
		public void onPrepare() {}
		@Override
		public void onStart() {
			// data is replaced before any database access, so a failed query leaves an empty list
			// rather than the previous one.
			data = new ArrayList<ApplyVO>();
			db.open();
			Cursor c = null;
			try{
				// Example: after the letterButton tab, nWhichButton is 2, so userType becomes "O"
				// and every ApplyVO loaded in that pass carries "O".
				String userType = "Y";
				if (getButtonStatus() == G_ATME){
					userType = "Y";
				}else{
					userType = "O";
				}
				
				// At most 50 rows; columns 0 to 11 must come back in the order they are read
				// below.
				c = db.findApplyList(50, userType);
				while(c.moveToNext()){
					ApplyVO vo = new ApplyVO();
					vo.setId(c.getLong(0));
					// Columns 1 and 5 are stored Base64-encoded; the decoded bytes are turned into
					// Strings using the platform default charset.
					vo.setContent(new String(Base64Util.decode(c.getString(1))));
					vo.setCreatetime(c.getString(2));
					vo.setHandlerName(c.getString(3));
					vo.setHandlerId(c.getLong(4));
					vo.setHandleContent(new String(Base64Util.decode(c.getString(5))));
					vo.setHandletime(c.getString(6));
					vo.setTerminalId(c.getLong(7));
					vo.setTerminalName(c.getString(8));
					vo.setHandleStatus(c.getString(9));
					vo.setServerId(c.getLong(10));
					vo.setApplyType(c.getString(11));
					vo.setUserType(userType);
					data.add(vo);
				}
				
				// Runs only after every row has been read; an exception in the loop skips it and
				// goes straight to closing the cursor and database.
				db.updateMessageGroupNoread(0, messageGroupID, "AUDIT");
				
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if (null != c){
					c.close();
				}
				db.close();
			}
		}
		
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(
					paramLinearLayout, 
					applyList);
			ApplyAdapter adapter = new ApplyAdapter(
					AuditActivity.this, 
					R.layout.audit_list_view, 
					data);
			applyList.setAdapter(adapter);
			applyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final ApplyVO item = 
							(ApplyVO)parent.getItemAtPosition(position);
					new AlertDialog.Builder(AuditActivity.this)
					.setTitle("操作")
					.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
			         	@Override
			         	public void onClick(DialogInterface dialog, int which) {
			         		try{
								// Reopens the database, which onStart closed after loading.
								db.open();
								db.deleteApplyByID(item.getId());
								Intent mIntent = new Intent("fresh_page");
								mIntent.putExtra("name", 1);
								// The reload goes through freshReceiver, so it reuses nWhichButton
								// and refreshes the same tab, without adding a loading view.
								sendBroadcast(mIntent);
			         		}catch(Exception ex){
								ex.printStackTrace();
							}finally{
								db.close();
							}
			         	}
			        })
			        .show();
					// Returning true consumes the long press, so the row's click does not also open
					// the application.
					return true;
				}
			});
		}
	};
	
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("fresh_page")) {
				// Only name 1 reloads; a missing extra reads as -1 and is ignored.
				switch(intent.getIntExtra("name", -1)){
				case 1:
					new AsyncDataLoader(asyncCallback).execute();
					break;
				}
			}
		}
	};
	
	@Override
	protected void onStart(){
		super.onStart();
		
		System.out.println("-----进入消息组,注册广播");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");
		// Registered on each onStart and unregistered in onStop.
		registerReceiver(freshReceiver, myIntentFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(freshReceiver);
	}
	
	private void initView() {
		// 加载界面
		setView(R.layout.audit_list_view);
		
		// setView, called just above, must come first because back, create and the button group
		// all come from the baseLayout it creates.
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		baseLayout.lyButtonGroup.setVisibility(View.VISIBLE);
		setTitleBar(getString(R.string.title_back), "", "新建");
        paramLinearLayout = (LinearLayout)findViewById(R.id.paramLinearLayout);
		applyList = (ListView) findViewById(R.id.applyList);
	}
	
	private void setButtonStatus(int nIndex){
		this.nWhichButton = nIndex;
	}
	
	private int getButtonStatus(){
		return nWhichButton;
	}
	
}
