/*
 * Shows up to 20 stored attendance records in a list and lets a long press delete one. Each
 * resume, and each "fresh_page" broadcast with name 1, runs AsyncDataLoader with asyncCallback.
 * Its onPrepare shows a loading view, onStart reads rows from DBService into data, and onFinish
 * removes the loading view and binds data to a new AttendanceAdapter. A delete sends that same
 * broadcast, which freshReceiver turns into a reload while it is registered between onStart and
 * onStop. The three tab buttons forward the address, lng and lat extras to other screens and
 * finish this one.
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

import com.briroro.waiqintong.adapter.AttendanceAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.AttendanceVO;

import java.util.ArrayList;
import java.util.List;

public class AttendancehistoryActivity extends BaseActivity{
	
	private DBService dbService;
	private ListView listView;
	private LinearLayout paramLayout;
	private List<AttendanceVO> data;
	private Button back;
	/**
	 * Location values taken from the launching intent; they are not used here except to be passed
	 * on unchanged to whichever screen a tab button opens.
	 */
	private String address;
	private String lng;
	private String lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; a missing key leaves address, lng or lat null,
		// and that null is what the tab buttons pass on.
		Bundle bundle = getIntent().getExtras();
		address = bundle.getString("address");
		lng = bundle.getString("lng");
		lat = bundle.getString("lat");
		// 加载界面
		setView(R.layout.attendancehistory_view);
		// setView must run first: it creates baseLayout, which this line, setTitleBar and initView
		// all read, and setTitleBar does nothing while baseLayout is null.
		baseLayout.lyButtonGroup.setVisibility(View.VISIBLE);
		setTitleBar(getString(R.string.title_back), "", "");
		
		dbService = new DBService(this);
		initView();
		setListeners();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list reflects rows changed while another screen was in
		// front.
		new AsyncDataLoader(asyncCallback).execute();
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
	
		// Each tab button passes the same address, lng and lat on and then finishes this activity;
		// this one calls goAttendanceHistoryActivity, the same screen as this one.
		baseLayout.aboutMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.getInstance().goAttendanceHistoryActivity(AttendancehistoryActivity.this,address,lng,lat);
				AttendancehistoryActivity.this.finish();
			}
		});
		
		baseLayout.reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.getInstance().goSignHistoryActivity(AttendancehistoryActivity.this,address,lng,lat);
				AttendancehistoryActivity.this.finish();
			}
		});	
		
		baseLayout.letterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.getInstance().goMarkMapListActivity(AttendancehistoryActivity.this,address,lng,lat);
				AttendancehistoryActivity.this.finish();
			}
		});	
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback(){
		@Override
		public void onPrepare() {
			// Covers listView with a loading view inside paramLayout; onFinish removes it using
			// the same two views.
			Briroro.getInstance().addLoadingWin(AttendancehistoryActivity.this, paramLayout, listView, getString(R.string.loading_data));
		}
		
		@Override
		public void onStart() {
			dbService.open();
			Cursor c = null;
			try{
				// Asks for at most 20 rows; the reads below depend on the query returning id, lng,
				// lat, time, address and serverID as columns 0 to 5.
				c = dbService.findAttendanceList(20);
				// data is replaced only after the query returns, so if findAttendanceList throws,
				// data keeps the previous load's list; if a later row fails, the rows read so far
				// are kept.
				data = new ArrayList<AttendanceVO>();
				while(c.moveToNext()){
					AttendanceVO vo = new AttendanceVO();
					vo.setId(c.getLong(0));
					vo.setLng(c.getDouble(1));
					vo.setLat(c.getDouble(2));
					vo.setTime(c.getString(3));
					vo.setAddress(c.getString(4));
					vo.setServerID(c.getLong(5));
					data.add(vo);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// The cursor is closed before the database, and both are closed even when reading
				// throws.
				if (null != c){
					c.close();
				}
				dbService.close();
			}
		}
		
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			// A new adapter is built on every load, so the list always shows whatever data holds
			// after the latest onStart.
			AttendanceAdapter adapter = new AttendanceAdapter(
					AttendancehistoryActivity.this, 
					R.layout.attendancehistory_view, 
					data);
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final AttendanceVO item = 
							(AttendanceVO)parent.getItemAtPosition(position);
					new AlertDialog.Builder(AttendancehistoryActivity.this)
					.setTitle(getString(R.string.control_option))
					.setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
			         	@Override
			         	public void onClick(DialogInterface dialog, int which) {
			         		try{
								// The dialog reopens the database because onStart closed it after
								// loading.
								dbService.open();
								dbService.delAttendance(item.getId());
								// Instead of reloading directly, the delete broadcasts
								// "fresh_page" with name 1; freshReceiver picks it up and reruns
								// the loader, so the list refreshes only while the receiver is
								// registered.
								Intent mIntent = new Intent("fresh_page");
								mIntent.putExtra("name", 1);
								sendBroadcast(mIntent);
			         		}catch(Exception ex){
								ex.printStackTrace();
							}finally{
								dbService.close();
							}
			         	}
			        })
			        .show();
					// Returning false leaves the long press unconsumed, so the list may also treat
					// it as a normal click.
					return false;
				}
			});
		}
	};
	
	private void initView() {
		// The title bar's left button acts as back; clickListener decides what to do by the
		// clicked view's id.
		back = baseLayout.leftButton;
		baseLayout.reviewButton.setVisibility(View.VISIBLE);
		baseLayout.aboutMeButton.setText(getString(R.string.kaoqin));
		baseLayout.reviewButton.setText(getString(R.string.qiandao));
		baseLayout.letterButton.setText(getString(R.string.biaozhu));
		baseLayout.checkTitile.check(R.id.titleat);
		listView = (ListView) findViewById(R.id.attend_list_view);
		paramLayout = (LinearLayout) findViewById(R.id.attend_list_view_param_layout);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Only a view whose id is titleBack finishes the activity; any other id falls through
			// and does nothing.
			switch(v.getId()){
			case R.id.titleBack:
				AttendancehistoryActivity.this.finish();
				break;
			}
		}
	};
	
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("fresh_page")) {
				// A missing name extra reads as -1 and, like any value other than 1, is ignored.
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
		// Registered in onStart and unregistered in onStop.
		registerReceiver(freshReceiver, myIntentFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(freshReceiver);
	}
}
