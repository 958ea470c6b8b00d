/*
 * Shows the user's message groups from the local database and lets a long press delete one. Each
 * onResume, and each "fresh_page" broadcast with name 1 received between onStart and onStop, runs
 * AsyncDataLoader with asyncCallback. The callback shows a loading window, reads the rows from
 * findMessagegroupList(500) into MessageGroup objects while skipping the "MAKEXUN" type, then
 * removes the window and binds a new MessageGroupAdapter. Deleting a group removes it through
 * DBService and sends that same broadcast, so the list is rebuilt from the database.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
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

import com.briroro.waiqintong.adapter.MessageGroupAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.vo.MessageGroup;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity{

	private Button back;
	private Button create;
	private LinearLayout paramView;
	
	private ListView listView;
	/**
	 * Stays null until the first load, then is replaced by a new list each time; the adapter built
	 * in onFinish gets the current list.
	 */
	private List<MessageGroup> data = null;
	private DBService dbService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置布局
		this.setView(R.layout.message_group_list_view);
		
		// 设置标题栏
		this.setTitleBar("",getString(R.string.mymsg_title), "");
		
		// 设置组件
		this.initView();
		
		// 设置监听事件
		this.setListeners();
		
		// Created after the view setup but still before onResume starts the first load, which is
		// the first use of dbService.
		this.dbService = new DBService(this);
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
			// Reloads on every resume, so groups changed elsewhere show up when the user returns
			// here.
			new AsyncDataLoader(asyncCallback).execute();
	}

	public BroadcastReceiver freshReceiver=new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("fresh_page")){
				int nameInt = intent.getIntExtra("name", -1);
				switch (nameInt) {//消息刷新
					case 1:
						new AsyncDataLoader(asyncCallback).execute();
						break;

					default:
						break;
				}
			}
		}
	};
	/**
	 * 监听事件
	 */
	private void setListeners(){
		this.back.setOnClickListener(this.clickListener);
		this.create.setOnClickListener(this.clickListener);
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		this.back = this.baseLayout.leftButton;
		this.create = this.baseLayout.rightButton;
		
		this.paramView = (LinearLayout)this.findViewById(R.id.message_group_list_view_param_layout);
		this.listView = (ListView)this.findViewById(R.id.message_group_list_view);
	}
	
	/**
	 * 监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.titleBack:
				MessageListActivity.this.finish();
				break;
			// Both the left and the right title buttons simply close the screen.
			case R.id.titleSave:
				MessageListActivity.this.finish();
				break;
			}
			
		}
		
	};
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("-----进入消息组,注册广播");
		
		// Registered here and removed in onStop, so refresh broadcasts sent while the screen is
		// stopped are not received; onResume reloads anyway.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");
		
		//注册广播        
		registerReceiver(freshReceiver, myIntentFilter); 
	}
	@Override
	protected void onStop() {
		super.onStop();
		//注销广播
		unregisterReceiver(freshReceiver); 

	}
	/**
	 * 异步加载
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(
					MessageListActivity.this,
					paramView,
					listView,
					MessageListActivity.this.getString(R.string.loading_mymsg));
			
		}

		@Override
		public void onStart() {
				
				dbService.open();
				Cursor c = null;
				try {
					
					// The list is replaced before the query, so a query that fails leaves an empty
					// list rather than null for onFinish to bind.
					data = new ArrayList<MessageGroup>();
					c = dbService.findMessagegroupList(500);
					
					// Column indexes must match the select in findMessagegroupList: 0 id, 1 type,
					// 2 last content, 3 creation time, 4 key, 5 unread count.
					while(c.moveToNext()){

						MessageGroup msg = new MessageGroup();
						msg.setId(c.getLong(0));
						msg.setType(c.getString(1));
						msg.setLastContent(c.getString(2));
						msg.setCreatetime(c.getString(3));
						msg.setKey(c.getString(4));
						msg.setNoread(c.getInt(5));
						// Groups of type "MAKEXUN" are read but never added, so they never appear
						// here; the comparison is written so that a null type is kept.
						if(!"MAKEXUN".equals(msg.getType())) {
							data.add(msg);
						}
						System.out.println("类型 "+msg.getType());
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
					dbService.close();
				}
					
		}

		@Override
		public void onFinish() {
			// 清除正在加载窗口和数据
			Briroro.getInstance().removeLoadingWin(paramView, listView);
			
			MessageGroupAdapter adapter = new MessageGroupAdapter(MessageListActivity.this, R.layout.message_group_list_view, data);
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The item is taken from the adapter at the pressed position, and its id
					// selects the group to delete.
					final MessageGroup item = (MessageGroup) parent.getItemAtPosition(position);
					new AlertDialog.Builder(MessageListActivity.this).setTitle(
							MessageListActivity.this.getString(R.string.control_option)).setItems(
							new String[]{getString(R.string.delete)},
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										dbService.open();
										dbService.delMessagegroupList(item.getId());
										//刷新页面数据
										Intent mIntent = new Intent("fresh_page");
										// name 1 is the value freshReceiver reacts to, so a
										// deletion triggers a full reload.
										mIntent.putExtra("name", 1);
										sendBroadcast(mIntent);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										dbService.close();
									}
								}
							}).show();
					// Returning true consumes the long press, so the normal item click does not also
					// run after the delete dialog opens.
					return true;
				}
			});
		}

	};
}
