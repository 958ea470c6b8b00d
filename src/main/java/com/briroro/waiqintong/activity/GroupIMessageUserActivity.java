/*
 * Lists the members of one message group, whose id arrives as the message_id extra. Each time the
 * screen resumes, a loader reads the group from the local database, looks up its contacts by the
 * group's key and shows them through GroupIMessageAdapter. onStart fills the shared data list and
 * onFinish hands that list to the adapter, so the callbacks depend on running in that order.
 */
package com.briroro.waiqintong.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briroro.waiqintong.adapter.GroupIMessageAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.vo.MessageGroup;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组用户列表.
 */
public class GroupIMessageUserActivity extends BaseActivity{

	public static int width;
	public static int height;
	// 返回
	private Button back;
	// 数据服务
	private DBService dbService = null;
	// view
	private RelativeLayout paramLayout;
	private ListView listView;
	
	private List<MobileTerminalVO> data;
	private Long msgGroupID = 0L;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		setView(R.layout.group_imsg_user_list_view);
		setTitleBar(getString(R.string.title_back),getString(R.string.groupuser_title),"");
		
		this.initView();
		this.setListeners();
		
		dbService = new DBService(this);
		
		// Bundle.getLong returns 0 when the key is absent, which onResume treats as no valid
		// group.
		msgGroupID = getIntent().getExtras().getLong("message_id");

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading is repeated on every resume, so returning to the screen shows the current
		// members. An id of zero or below only shows a toast and leaves the list empty.
		if (msgGroupID>0) {
			new AsyncDataLoader(asyncMessageListCallback).execute();
		} else {
			 BriroroToast.show(this, getString(R.string.groupmsg_exception));
		}
	}
	
	private void setListeners() {
		back.setOnClickListener(clickListener);
	}
	
	private void initView(){
		back = baseLayout.leftButton;
		
		paramLayout = (RelativeLayout) findViewById(R.id.contact_list_view_param_layout);
		listView = (ListView) findViewById(R.id.contact_list_view);
	}
	
	private AsyncDataLoader.Callback asyncMessageListCallback = new AsyncDataLoader.Callback(){

		@Override
	    public void onPrepare() {
	        Briroro.getInstance().addLoadingWin(GroupIMessageUserActivity.this, paramLayout,
	                listView, getString(R.string.loading_data));
	    }

		@Override
	    public void onStart() {
			Cursor c = null;
			// 打开数据服务
			dbService.open();
			try {
				// A new list is made before any lookup, so an unknown group or a failed query
				// still gives onFinish an empty list rather than stale or null data.
				data = new ArrayList<MobileTerminalVO>();
				MessageGroup group = dbService.findMessageGroupByID(msgGroupID);
				if (group != null) {
					String keys = group.getKey();
					c = dbService.findContactListByID(keys);
					// Column 0 is skipped and columns 1 to 8 are read by position, so this mapping
					// depends on the column order of the query behind findContactListByID.
					while (c.moveToNext()) {
						MobileTerminalVO mobile = new MobileTerminalVO();
						mobile.setServerID(c.getLong(1));
						mobile.setTerminal_name(c.getString(2));
						mobile.setNicke(c.getString(3));
						mobile.setTopimg(c.getString(4));
						mobile.setMobile(c.getString(5));
						mobile.setLastaddress(c.getString(6));
						mobile.setAutograph(c.getString(7));
						mobile.setNamePinyin(c.getString(8));
						data.add(mobile);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is null when no group was found, hence the check; the database is
				// closed in every case because it was opened before the try.
				if(c != null) {
	        		c.close();
	        	}
				dbService.close();
			}
	    }

		@Override
	    public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout,
					listView);
			GroupIMessageAdapter adapter = new GroupIMessageAdapter(
					GroupIMessageUserActivity.this,
					R.layout.group_imsg_user_list_view, data);
			listView.setAdapter(adapter);
	    }
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleBack:
					finish();
					break;
			}
		}
	};
}
