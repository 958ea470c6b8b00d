/*
 * Lists stored work logs from the local database and lets a long press delete one. onResume and
 * each "fresh_page" broadcast with name 1 reload the list through asyncCallback: onPrepare shows a
 * loading window, onStart reads rows into data, and onFinish installs a new adapter and long-press
 * handler. Deleting sends that broadcast itself. freshReceiver is only registered between onStart
 * and onStop, so reloads from it happen only while the screen is visible. The title bar's right
 * button opens the write-log screen.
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

import com.briroro.waiqintong.adapter.WorklogAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.WorkLogVO;

import java.util.ArrayList;
import java.util.List;

public class WorkLogListActivity extends BaseActivity {
	
	private Button back;
	private Button create;
	
	private LinearLayout paramLayout;
	private ListView listView;
	/**
	 * Replaced by onStart on each load and read by onFinish to build the adapter.
	 */
	private List<WorkLogVO> data;
	
	private DBService dbService;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setView(R.layout.work_log_list_view);
		setTitleBar(this.getString(R.string.title_back), this.getString(R.string.worklog_title), this.getString(R.string.title_add));
		initView();
		setListeners();
		
		// Created in onCreate, which runs before onResume, whose first load needs it.
		dbService = new DBService(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new AsyncDataLoader(this.asyncCallback).execute();
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		
		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(WorkLogListActivity.this, paramLayout, listView, getString(R.string.loading_mylog));
		}
		
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			
			WorklogAdapter adapter = new WorklogAdapter(WorkLogListActivity.this, R.layout.work_log_list_view, data);
			listView.setAdapter(adapter);
			// Reattached on every load, replacing the previous listener.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final WorkLogVO item = (WorkLogVO) parent.getItemAtPosition(position);
					new AlertDialog.Builder(WorkLogListActivity.this).setTitle(getString(R.string.control_option))
								.setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The row is deleted by its database id. The list is not
									// edited in place; it is reloaded by the broadcast. close runs
									// even when the delete throws.
									dbService.open();
									dbService.delWorklog(item.getId());
									
									Intent mIntent = new Intent("fresh_page");
									mIntent.putExtra("name", 1);
									sendBroadcast(mIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}finally {
									dbService.close();
								}
							}
						}).show();
					// Returning true consumes the long press, so a normal click does not follow it.
					return true;
				}
			});
		}
		
		@Override
		public void onStart() {
			// Columns 0 to 8 are read by position, so the query's column order must match id,
			// type, content, createtime, handler name, handler id, handle content, handle time and
			// server id.
			dbService.open();
			
			Cursor cursor = null;
			try {
				cursor = dbService.findWorklogList(40);
				// data is only replaced after the query returns. If a later row fails, the rows
				// read so far are kept; if the query itself throws, the previous list stays.
				data = new ArrayList<WorkLogVO>();
				while (cursor.moveToNext()) {
					WorkLogVO worklog = new WorkLogVO();
					worklog.setId(cursor.getLong(0));
					worklog.setType(cursor.getString(1));
					worklog.setContent(cursor.getString(2));
					worklog.setCreatetime(cursor.getString(3));
					worklog.setHandlerName(cursor.getString(4));
					worklog.setHandlerId(cursor.getString(5));
					worklog.setHandleContent(cursor.getString(6));
					worklog.setHandletime(cursor.getString(7));
					worklog.setServerId(cursor.getLong(8));
					data.add(worklog);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(cursor != null) {
					cursor.close();
				}
				dbService.close();
			}
		}
	};
	
	private void initView() {
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		
		paramLayout = (LinearLayout) findViewById(R.id.worklog_list_view_param_layout);
		listView = (ListView) findViewById(R.id.worklog_list_view);
	}
	
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
	}
	
	/**
	 * The left and right title buttons are told apart by the ids titleBack and titleSave.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleBack:
					finish();
					break;
				case R.id.titleSave:
					Windows.getInstance().goWriteWorklogActivity(WorkLogListActivity.this, null);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("-----进入消息组,注册广播");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");

		// 注册广播
		registerReceiver(freshReceiver, myIntentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(freshReceiver);
	}

	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("fresh_page")) {
				// Only name 1 triggers a reload; a missing extra reads as -1 and is ignored.
				switch (intent.getIntExtra("name", -1)) {

				case 1:
					new AsyncDataLoader(WorkLogListActivity.this.asyncCallback).execute();
					break;
				}
			}
		}
	};
	
}
