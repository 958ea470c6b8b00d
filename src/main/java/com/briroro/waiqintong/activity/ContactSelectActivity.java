/*
 * Lets the user tick several contacts from the local contact database and start a group chat with
 * them. onResume loads the list on every resume through an AsyncDataLoader callback and binds it
 * to a SelectContactAdapter and the side index bar. Checked state lives in the static
 * SelectContactAdapter.isSelected map, keyed by list position. The item click handler updates that
 * map and shows the checked count in the title. The complete button reads the map, joins the
 * checked server IDs with "|", turns them into a chat key and opens the chat screen.
 */
package com.briroro.waiqintong.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.SelectContactAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.SideBar;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人列表
 */
public class ContactSelectActivity extends BaseActivity {
	/**
	 * 窗口宽度
	 */
	public static int width = 0;  
	/**
	 * 窗口高度
	 */
	public static int height = 0;
	/**
	 * 联系人列表
	 */
	private ListView listView;
	/**
	 * 联系人列表数据
	 */
	private List<MobileTerminalVO> data;
	/**
	 * 数据库操作
	 */
	private DBService dbService = null;
	/**
	 * 页面添加视图
	 */
	private RelativeLayout paramLayout;
	/**返回按钮*/
	private Button back;
	/**确定按钮*/
	private Button send;
	/**
	 * 拼音右侧索引
	 */
	private SideBar indexBar;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Stores the display size in this class's static width and height fields.
		setWindowsSize();
		
		setView(R.layout.select_contact_list_view);
		setTitleBar(getString(R.string.title_back), getString(R.string.contactselect_title), getString(R.string.title_complete));
		initView();
		setListeners();

		// 获取数据库操作对象
		dbService = new DBService(this);
	}

	private void initView() {
		// 获取页面标题栏的对象
		send = baseLayout.rightButton;
		back = baseLayout.leftButton;
		// 联系人展现布局
		paramLayout = (RelativeLayout) findViewById(R.id.contact_list_view_param_layout);
		// 联系人列
		listView = (ListView) findViewById(R.id.contact_list_view);
		//拼音排序索引条
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}
	
	/**
	 * Reloads on every resume, so contacts added while the activity was in the background appear
	 * when the user returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获取手机联系人展现菜单
		new AsyncDataLoader(getcontactasyncCallback).execute();
	}

	@Override
	protected void onDestroy() {
		indexBar.destroy();
		super.onDestroy();
	}

	/**
	 * 设置页面触发 事件
	 */
	private void setListeners() {
		//确定及返回按钮响应事件
		send.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		// 每项触发事件侦听
	    listView.setOnItemClickListener(contactItemOnclickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The shared listener tells the two title buttons apart by view ID: titleBack closes
			// the screen and titleSave sends the selection.
			switch (v.getId()) {		
			case R.id.titleBack:
				// 调用返回事件,关闭当前窗体
				finish();
				break;
			case R.id.titleSave:
				selectcontact();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 联系人列表每项触发事件
	 */
	AdapterView.OnItemClickListener contactItemOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			System.out.println("--------------执行了onclick事件----------------");
			// 改变CheckBox的状态
			SelectContactAdapter.ViewHolder vholder =(SelectContactAdapter.ViewHolder) view.getTag();  
			vholder.checkBtn.toggle();  
			SelectContactAdapter.isSelected.put(position, vholder.checkBtn.isChecked());
			//标题数量显示
			Iterator<Integer> keys = SelectContactAdapter.isSelected.keySet().iterator();
			// Counts the true entries across the whole map, so unticking a row lowers the count
			// because its entry turns false. For example, three ticks and one untick give a title
			// ending in "(2)".
			int count=0;
			while (keys.hasNext()) {
				Integer key = keys.next();
				Boolean isselect = SelectContactAdapter.isSelected.get(key);
				if(isselect){
					count=count+1;
				}
		    }
			
			System.out.println("------------------------选中的数据总量是:"+count);
			
			setTitleBar(getString(R.string.title_back), getString(R.string.select_contact)+""+"("+count+")", getString(R.string.title_complete));
		}
	};
	
	/**
	 * 获取手机联系人展现菜单回调事件
	 */
	private AsyncDataLoader.Callback getcontactasyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			// 页面加载提示框
			Briroro.getInstance().addLoadingWin(ContactSelectActivity.this,
					paramLayout, listView, getString(R.string.loading_data));
		}

		@Override
		public void onStart() {
			// 获取数据库连接
			dbService.open();
			// 联系人展现菜单集合
			Cursor cursor = null;
			// Every row becomes a MobileTerminalVO, with column 0 skipped and columns 1 to 8 read
			// in the same order as the contact list screen.
			try {
				cursor = dbService.findContactList(0);
				data = new ArrayList<MobileTerminalVO>();
				while (cursor.moveToNext()) {					
					MobileTerminalVO mobile = new MobileTerminalVO();
					mobile.setServerID(cursor.getLong(1));
					mobile.setTerminal_name(cursor.getString(2));
					mobile.setNicke(cursor.getString(3));
					mobile.setTopimg(cursor.getString(4));
					mobile.setMobile(cursor.getString(5));
					mobile.setLastaddress(cursor.getString(6));
					mobile.setAutograph(cursor.getString(7));
					mobile.setNamePinyin(cursor.getString(8));						
					data.add(mobile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 关闭查询结果
				try {
					// The finally block closes the cursor, if it was opened, and the database
					// whether or not reading failed, and any close error is only logged.
					if (cursor != null) {
						cursor.close();
					}
					// 关闭数据库连接
					dbService.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFinish() {
			// 删除动画
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			/**
			 * 创建一个数据适配器对象
			 */
			if (data != null) {
				// Rebinding creates a new SelectContactAdapter each time the list is reloaded.
				SelectContactAdapter adapter = new SelectContactAdapter(
						ContactSelectActivity.this, R.layout.select_contact_list_view, data);
				// 联系人数据源
				listView.setAdapter(adapter);
				//右侧索引条
				indexBar.setListView(listView);
				listView.setFastScrollEnabled(true);
			}
		}
	};

	/**
	 * 获取选中联系人ＩＤ，传予新页面聊天
	 */
	private void selectcontact() {
		// Map keys are list positions, so data.get(key) gives the ticked contact. IDs are joined
		// in the map's iteration order.
		Iterator<Integer> keys = SelectContactAdapter.isSelected.keySet().iterator();
		String selectid="";
		boolean ischeck=false;
		while (keys.hasNext()) {
			Integer key = keys.next();
			Boolean isselect = SelectContactAdapter.isSelected.get(key);
			if(isselect){
				MobileTerminalVO terminal = data.get(key);
				selectid+=terminal.getServerID()+"|";
				ischeck=true;
			}
	    }
		
		if(ischeck){
			System.out.println("---------选择的ID是:"+selectid);
			//拼装成key
			//去掉最后一个|字符
			selectid = selectid.substring(0,selectid.lastIndexOf("|"));
			// The key combines this terminal's own server ID with the joined selection. The chat
			// opens with ID 0L and this activity then closes.
			String key = Global.getIMessageKEY(Global.getTerminalServerID(),selectid);
			System.out.println("-----返回的KEY是:"+key);
			Windows.getInstance().goChatActivity(this, 0L, key);
			finish();
		}else{
			// Nothing ticked, or every tick undone, shows a toast and stays on the screen.
			BriroroToast.show(this,getString(R.string.must_selectcontact_togroup));
		}
	}

	/**
	 * 取得窗口大小
	 */
	@SuppressWarnings("deprecation")
	private void setWindowsSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;

		width = nowWidth;
		height = nowHeigth;
	}
}
