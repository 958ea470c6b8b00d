/*
 * Lists saved map marks from the local database and lets the user open one or delete it. The
 * address, longitude and latitude from the intent are only stored so the three tab buttons can
 * pass them on to the attendance, sign-in and mark list screens; each of those buttons finishes
 * this screen. Rows are loaded through AsyncDataLoader with asyncCallback on every onResume, and
 * again whenever a "fresh_page" broadcast with name 1 arrives while the screen is started. A long
 * press deletes the mark in the database and sends that same broadcast, so the list reloads from
 * the database instead of being edited in place.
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

import com.briroro.waiqintong.adapter.MarkAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.MarkVO;

import java.util.ArrayList;
import java.util.List;

public class MarkMapListActivity extends BaseMapActivity{
	
	
	private Button titleBack;
	private LinearLayout paramLayout;
	private ListView listView;
	/**
	 * Replaced with a new list on each successful load; the adapter and the item click listener
	 * both read from it by position.
	 */
	private List<MarkVO> data;
	/**
	 * Created in initView, then opened and closed around each query or delete instead of being
	 * held open.
	 */
	private DBService dbService;
	
	private String address;
	private String lat;
	private String lng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		// Extras must be present; these three values are forwarded unchanged by the tab buttons.
		this.address =bundle.getString("address");
		this.lng = bundle.getString("lng");
		this.lat=bundle.getString("lat")	;
		
		// 设置组件
		this.initView();
		
		// 设置监听事件
		this.setListener();
		
	}
	
	@Override
	protected void onResume() {
		// Reloading here means that coming back from the detail screen, or from any other
		// activity, refreshes the list.
		super.onResume();
		// 加载数据
		new AsyncDataLoader(asyncCallback).execute();
		
	}

	public BroadcastReceiver freshReceiver=new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Other name values are ignored, so only senders that use name 1 trigger a reload.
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
	
	@Override
	protected void onStart() {
		// The receiver is registered in onStart and removed in onStop.
		super.onStart();
		System.out.println("-----进入消息组,注册广播");
		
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
	 * 初始化布局组件
	 */
	private void initView(){
		
		// 设置布局
		this.setView(R.layout.mark_list_view);
		
		 //显示头部
		 this.baseLayout.lyButtonGroup.setVisibility(View.VISIBLE);
				
		// 设置标题栏
		this.setTitleBar(getString(R.string.title_back), "","");
		 
		// 返回按钮
		this.titleBack = this.baseLayout.leftButton;

		 this.baseLayout.reviewButton.setVisibility(View.VISIBLE);
					 //设置考勤按钮
					 this.baseLayout.aboutMeButton.setText(getString(R.string.kaoqin));
					 //设置签到
					 this.baseLayout.reviewButton.setText(getString(R.string.qiandao));
					 //设置标注
					 this.baseLayout.letterButton.setText(getString(R.string.biaozhu));
	        
		 //设置当前页面颜色
		 this.baseLayout.checkTitile.check(R.id.titlemessage);
		 
		this.paramLayout = (LinearLayout)this.findViewById(R.id.mark_list_view_param_layout);
		this.listView = (ListView)this.findViewById(R.id.mark_list_view);
		 
		// 数据库服务
		this.dbService = new DBService(this);
		
	}
	
	/**
	 * 返回
	 */
	private void back(){
		
		this.finish();
		
	}
	
	/**
	 * 监听事件
	 */
	private void setListener() {
		
		this.titleBack.setOnClickListener(this.clickListener);
		
		this.listView.setOnItemClickListener(this.listItemOnclickListener);
		
		      //点击考勤
		       this.baseLayout.aboutMeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Windows.getInstance().goAttendanceHistoryActivity(MarkMapListActivity.this,address,lng,lat);
						finish();
					}
		           
		       });
				
				
				 
				 //点击签到
				 this.baseLayout.reviewButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Windows.getInstance().goSignHistoryActivity(MarkMapListActivity.this,address,lng,lat);
						finish();
					}
				       
				 });
				
				 
				 //点击标注
				 this.baseLayout.letterButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Even the mark tab starts a new MarkMapListActivity and finishes this
						// one, so the list loads again with the same address and coordinates.
						Windows.getInstance().goMarkMapListActivity(MarkMapListActivity.this,address,lng,lat);
						finish();
					}
				       
				 });
				
				 
	}
	
	
	/**
	 * 异步加载 
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(MarkMapListActivity.this, paramLayout, listView, getString(R.string.loading_tongxunlu));
		}

		@Override
		public void onStart() {
			
			try {
				dbService.open();
				// Columns are read by index, so their order must match the select in findMarkList:
				// 0 id, 1 server id, 2 type, 3 name, 4 remark, 5 address, 6 latitude, 7 longitude,
				// 8 image paths, 9 creation time.
				Cursor c = dbService.findMarkList(0);
				// data is assigned only after the query returns; if open or the query throws, data
				// keeps its previous value, which is null on the first load.
				data = new ArrayList<MarkVO>();
				if (c.moveToFirst()) {

					do {
						MarkVO vo = new MarkVO();
						vo.setId(c.getInt(0));
						vo.setServerid(c.getInt(1));
						vo.setMark_type(c.getString(2));
						vo.setMark_name(c.getString(3));
						vo.setMark_remark(c.getString(4));
						vo.setMark_address(c.getString(5));
						vo.setLat(c.getString(6));
						vo.setLog(c.getString(7));
						vo.setMark_img_path(c.getString(8));
						vo.setCreatetime(c.getString(9));
						data.add(vo);
					} while (c.moveToNext());
				} else {
					c.moveToNext();
				}

				c.close();
				dbService.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
					
		}

		@Override
		public void onFinish() {
			// 清除正在加载窗口和数据
			Briroro.getInstance().removeLoadingWin(paramLayout,listView);			
			// A null list means the first load failed, and the list is then left without an
			// adapter.
			if(data!=null){
				
				MarkAdapter adapter = new MarkAdapter(MarkMapListActivity.this, R.layout.mark_list_view, data);
				listView.setAdapter(adapter);
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The item comes from the adapter at the pressed position, and its id
						// selects the row to delete.
						final MarkVO item = (MarkVO) parent.getItemAtPosition(position);
						// The dialog has a single delete entry, so which is always 0 and is not
						// checked.
						new AlertDialog.Builder(MarkMapListActivity.this).setTitle(
								MarkMapListActivity.this.getString(R.string.control_option)).setItems(
								new String[]{getString(R.string.delete)},
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											dbService.open();
											dbService.delMark(item.getId());
											//刷新页面数据
											Intent mIntent = new Intent("fresh_page");
											// name 1 is the value freshReceiver reacts to; the
											// receiver reloads data, which drops the deleted row.
											mIntent.putExtra("name", 1);
											sendBroadcast(mIntent);
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											dbService.close();
										}
									}
								}).show();
						// Returning true consumes the long press so it does not continue on to a
						// normal item click.
						return true;
					}
				});
			}
		}

	};
	
	
	/**
	 * 监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				back();
				break;
			}
		}

	};
	
	/**
	 * 列表事件 
	 */
	AdapterView.OnItemClickListener listItemOnclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Looks up data at the clicked position, which lines up with the adapter because both
			// use the list from the last load.
			MarkVO vo = data.get(position);
			// Passes the mark's fields one by one, including the raw image path string read from
			// column 8.
			Briroro.getInstance().showMarkDetail(MarkMapListActivity.this, vo.getMark_type(), vo.getMark_name(),vo.getMark_remark(),vo.getMark_address(),vo.getMark_img_path(),vo.getCreatetime());
		}
		
	};


}
