/*
 * Shows the contact directory, builds it from the local contact database and refills that database
 * from the server when it is empty or when the user refreshes. Each load runs through an
 * AsyncDataLoader callback: onPrepare shows a loading overlay, onStart fills the shared data list,
 * and onFinish binds that list to a new ContactAdapter and the side index bar. Typing in the
 * search box, by hand or through a speech recognition result that is appended to it, requeries the
 * database and rebinds the list. The is_onResume flag stops onResume from reloading when the
 * activity returns from the speech recognizer.
 */
package com.briroro.waiqintong.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.ContactAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.SideBar;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表
 */
public class ContactListActivity extends BaseActivity {
	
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
	private DBService dbService;
	/**
	 * 数据适配器
	 */
	private ContactAdapter adapter;
	/**
	 * 页面添加视图
	 */
	private RelativeLayout paramLayout;
	/**
	 * 搜索框
	 */
	private EditText searchEdit;
	/**
	 * 搜索按钮
	 */
	private ImageButton speak_btn;
	/**
	 * 刷新按钮
	 */
	private Button refresh;
	/**
	 * 群发按钮
	 */
	private Button groupMessage;
	/**
	 * 后台通信服务
	 */
	private HttpPostService httpPostService = null;
	/**
	 * 拼音首字母
	 */
	private String[] py = new String[] { "A", "B", "C", "D", "E", "F",//
       "G", "H", "I", "J", "K", "L",
       "M", "N", "O", "P", "Q", "R",
       "S", "T", "U", "V", "W", "X",
       "Y", "Z" };
	/**
	 * 拼音右侧索引
	 */
	private SideBar indexBar;
	
	/**
	 * "N" suppresses the next automatic reload in onResume; the voice search button sets it so
	 * that returning from the recognizer does not overwrite the search box's filtered results with
	 * the full list.
	 */
	private String is_onResume="Y";

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		
		setSize();
		setView(R.layout.contact_list_view);
		setTitleBar(getString(R.string.group_talk),
				getString(R.string.contactlist_title),
				getString(R.string.title_refresh));
		initView();
		setListeners();
		
		// 获取数据库操作对象
		dbService = new DBService(this);
		/** 后台通信服务初始化 */
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);

		if (data != null) {
			data.clear();
		}
		

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Any value other than "N" reloads the whole list from the local database on every resume,
		// including the first one after onCreate.
		if(!is_onResume.equals("N")){
			// 获取手机联系人展现菜单
			new AsyncDataLoader(getcontactasyncCallback).execute();
			is_onResume="Y";
		}
		
	}

	private void initView() {
		// 获取页面标题栏的对象
		refresh = baseLayout.rightButton;
		groupMessage = baseLayout.leftButton;
		/**搜索框对象*/
		searchEdit=(EditText) findViewById(R.id.name_edit); 
		/**动态搜索*/
		speak_btn=(ImageButton) findViewById(R.id.search_btn);
		// 联系人展现布局
		paramLayout = (RelativeLayout) findViewById(R.id.contact_list_view_param_layout);
		// 联系人列
		listView = (ListView) findViewById(R.id.contact_list_view);
		//拼音排序索引条
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}
	/**
	 * 取得窗口大小
	 */
	@SuppressWarnings("deprecation")
	private void setSize(){
				// Stores the display size in Global.Resolution_Width and Resolution_Height rather
				// than in this class's own static width and height fields.
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);  
				int nowWidth = dm.widthPixels;  
				int nowHeigth = dm.heightPixels;
				
				Global.Resolution_Width=nowWidth;
				Global.Resolution_Height=nowHeigth;
	}
	/**
	 * 设置页面触发 事件
	 */
	private void setListeners() {
		// 刷新事件侦听
		refresh.setOnClickListener(re);
		// 每项触发事件侦听
		listView.setOnItemClickListener(listItemOnclickListener);
		// 替换返回事件
		groupMessage.setOnClickListener(groupMessageListener);
		
		/**语音搜索*/
		speak_btn.setOnClickListener(clickListener);
		
		/**动态搜索*/
		searchEdit.addTextChangedListener(new TextWatcher() {  
            
            // onTextChanged runs before afterTextChanged, so the filtered list stored in data here
            // is the one that afterTextChanged binds; if the query throws, data keeps its previous
            // contents and that list is rebound.
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            //dif姓名拼音，nicke昵称，terminal_name电话名称
			try {
				//按照关键字动态查询出的列表数据
				dbService.open();
				// Uses the trimmed box text, so "  li " and "li" run the same query.
				data = dbService.findContactByParam(searchEdit.getText().toString()
						.trim());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 关闭数据库连接
				dbService.close();
			}  
                
            }  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) { }  
            // A new adapter is built on every edit so the list, the side index and fast scrolling
            // all follow the current contents of data.
            public void afterTextChanged(Editable s) { 
            	/**
        		 * 创建一个数据适配器对象
        		 * 
        		 */
        		adapter = new ContactAdapter(ContactListActivity.this,
        				R.layout.contact_list_view, data);
        		// 联系人数据源
        		listView.setAdapter(adapter);
        		//右侧索引条
        		indexBar.setListView(listView);
        		listView.setFastScrollEnabled(true);
            }  
        });  
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the voice search button is wired to this listener, so the default branch does
			// nothing.
			case R.id.search_btn:
				//标记暂停onresume
				is_onResume="N";
				speakContent();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 调用外部语音识别设备，识别搜索内容
	 */
	public void speakContent() {
		// Check to see if a recognition activity is present
		PackageManager pm = getPackageManager();
		// Asks the package manager whether any installed activity handles speech recognition
		// before launching it, so a device without one shows a toast instead of failing the
		// launch.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// 识别语音的时候发生的活动，指定为echo，library search等，或者是自定义的
			intent.putExtra(
					RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// 提示信息
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speech recognition demo");
			// 打开识别语音的窗体
			startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			// The recognizer result comes back through onActivityResult under
			// Global.VOICE_RECOGNITION_REQUEST_CODE.
			BriroroToast.show(this,
					getString(R.string.no_voice_device));
		}
	}
	
	/**
	 * 联系人列表每项触发事件
	 */
	AdapterView.OnItemClickListener listItemOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// 获取列表数据中的MobileTerminalVO对象，页面展现需要使用
			MobileTerminalVO mobileVO = data.get(position);
			// The position indexes data directly, which lines up with the rows because the adapter
			// in use was built from that same list.
			Briroro.getInstance().showContactDetail(ContactListActivity.this,
					mobileVO.getServerID(), mobileVO.getTerminal_name(),
					mobileVO.getNicke(), mobileVO.getTopimg(),
					mobileVO.getMobile(), mobileVO.getAutograph());
		}
	};

	/**
	 * 群发按钮事件侦听
	 */
	public Button.OnClickListener groupMessageListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// 跳转到联系人选择列表
			Windows.getInstance().goContactSelectActivity(
					ContactListActivity.this);
		}
	};

	/**
	 * 刷新按钮事件侦听
	 */
	public Button.OnClickListener re = new Button.OnClickListener() {
		// Runs the asyncRefresh callback, which clears the local contacts and portraits and
		// downloads the list again.
		public void onClick(View v) {
			// 刷新
			new AsyncDataLoader(asyncRefresh).execute();
		}
	};

	/**
	 * 数据更新异步加载回调方法
	 */
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			// 页面加载提示框
			Briroro.getInstance().addLoadingWin(ContactListActivity.this,
					paramLayout, listView,
					getString(R.string.loading_data));
		}

		@Override
		public void onStart() {
			// The table is cleared before getJsonAddModel saves the server rows, so a refresh
			// replaces the contacts instead of adding a second copy of each one.
			try {
				// 删除本地数据库中的通讯录，重新从服务器获取数据插入数据库；
				dbService.open();
				// 删除表
				dbService.delContactList();
				// 删除文件夹下所有文件
				deletefile("/sdcard/waiqintong/portrait");
				// Needs the database still open, because getJsonAddModel saves every downloaded
				// contact through dbService.
				getJsonAddModel();
				dbService.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// 删除动画
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			/**
			 * 创建一个数据适配器对象
			 * 
			 */
			if (data != null) {
				// Guarded because data stays null if onStart failed before any list was built; in
				// that case the overlay is removed and the old adapter stays in place.
				adapter = new ContactAdapter(ContactListActivity.this,
						R.layout.contact_list_view, data);
				// 联系人数据源
				listView.setAdapter(adapter);
				indexBar.setListView(listView);
			}
		}
	};

	/**
	 * 获取手机联系人展现菜单回调事件
	 */
	private AsyncDataLoader.Callback getcontactasyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			// 页面加载提示框
			Briroro.getInstance().addLoadingWin(ContactListActivity.this,
					paramLayout, listView,
					getString(R.string.loading_data));
		}

		@Override
		public void onStart() {
			// Loads every row from findContactList(0) into a fresh list; column 0 is not read, and
			// columns 1 to 8 fill the server ID, name, nickname, avatar, mobile, last address,
			// signature and name pinyin in that order.
			try {
				// 获取数据库连接
				dbService.open();
				// 联系人展现菜单集合
				Cursor cursor = dbService.findContactList(0);
				// A fresh list is assigned before reading, so a reload never adds to a previous
				// result.
				data = new ArrayList<MobileTerminalVO>();
				while (cursor.moveToNext()) {
					if (cursor.getCount() > 0) {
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
				}

				// 当本地数据库中联系人为空时，从服务器读取
				if (data.isEmpty()) {
					// An empty local table triggers a download, which also caches the result
					// locally, so later loads read from the database only.
					getJsonAddModel();
				}
				// 关闭查询结果
				cursor.close();
				// 关闭数据库连接
				dbService.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// 删除动画
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			/**
			 * 创建一个数据适配器对象
			 * 
			 */
			if (data != null) {
				adapter = new ContactAdapter(ContactListActivity.this,
						R.layout.contact_list_view, data);
				// 联系人数据源
				listView.setAdapter(adapter);
				//右侧索引条
				indexBar.setListView(listView);
				// The same binding as the refresh path, with fast scrolling also enabled.
				listView.setFastScrollEnabled(true);
			}
		}
	};

	/**
	 * 联系人列表
	 * 
	 * @throws JSONException
	 */
	public void getJsonAddModel() throws JSONException {
		//排序方式
		String type="pinyin";
		// The request parameter is a single-quoted JSON-style string carrying the device IMEI, the
		// "pinyin" sort type and Global.KEY, sent as the "param" form field.
		String param = "{'imei':'"+Global.getImei()+"','type':'"+type+"','key':'"+Global.KEY+"'}";
		HashMap<String, String> prams = new HashMap<String, String>();
		prams.put("param", param);
		String submitResult = httpPostService.Post(
				"service/mobileterminal/getcompanyters", prams);
		// Replaces data with a new list, so callers see only what this download returns.
		data = new ArrayList<MobileTerminalVO>();
		MobileTerminalVO mobilevo;
		JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
		// The server's "data" object is read as one array per initial letter, A to Z in order, so
		// the list comes out grouped alphabetically. A letter with no array throws inside the try,
		// which skips just that letter. Keys other than A to Z are never read.
		for(int i=0;i<py.length;i++){
			try{
				if(dataObj.get(py[i])!=null){
					JSONArray arr= dataObj.getJSONArray(py[i]);
					for(int j=0;j<arr.length();j++){
						
						// Each element is turned into a MobileTerminalVO, appended to data and
						// saved to the local database, so the screen and the cache hold the same
						// rows.
						Long id = JsonUtils.getLong("id", (JSONObject)arr.get(j));
						String terminal_name = JsonUtils.getString("name", (JSONObject)arr.get(j));
						String nicke = JsonUtils.getString("nicke", (JSONObject)arr.get(j));
						String topimg = JsonUtils.getString("topimg", (JSONObject)arr.get(j));
						String mobile = JsonUtils.getString("mobile", (JSONObject)arr.get(j));
						String autograph = JsonUtils.getString("autograph", (JSONObject)arr.get(j));	
						String namePinyin = JsonUtils.getString("namePinyin", (JSONObject)arr.get(j));
						mobilevo = new MobileTerminalVO();
						mobilevo.setServerID(id);
						mobilevo.setTerminal_name(terminal_name);
						mobilevo.setNicke(nicke);
						mobilevo.setTopimg(topimg);
						mobilevo.setMobile(mobile);
						mobilevo.setAutograph(autograph);						
						mobilevo.setNamePinyin(namePinyin);
						//恢复电话列表信息
						data.add(mobilevo);
						//通讯录信息内容本地化，数据库字段用
						dbService.saveContact(mobilevo);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
     * 删除指定文件夹下所有文件
     * @param path　文件夹完整绝对路径
     */
	public void deletefile(String path) {
	      // A missing path or a plain file returns without doing anything.
	      File dir = new File(path);
	      if (!dir.exists() || !dir.isDirectory())
	         return;
	   
	      // Deletes only files, going down into each subfolder recursively; the folders themselves
	      // are kept.
	      for (File file : dir.listFiles()) {
	         if (file.isFile())
	            file.delete(); 
	         else if (file.isDirectory()) 
	        	 deletefile(path+"/"+file.getName());    //递归删除子文件夹中的文件
	      }
	    }

	/**
	 * 重写语音识别结果接收方法，向编辑框添加值
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed recognitions are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Global.VOICE_RECOGNITION_REQUEST_CODE:
				/**
				 * ArrayList中可能有一些发音相似的词汇 将匹配精度最高的一个显示在编辑框中
				 */
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The recognizer's first result is treated as the best match.
				String content = matches.get(0).toString();
				if (!TextUtils.isEmpty(content)) {
					//若搜索框不为空，在原有的值上追加搜索
					String oldContent = searchEdit.getText().toString();
					// Appends to the existing text, so saying "wang" after typing "li" searches
					// "liwang". setText fires the TextWatcher, which filters the list.
					searchEdit.setText(oldContent + content);
				} else {
					BriroroToast.show(this,
							getString(R.string.recording_fail));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The side bar is released before the activity's own teardown.
		indexBar.destroy();
		super.onDestroy();
	}
	
}
