/*
 * Lists customers fetched page by page from the server, optionally filtered by a name typed or
 * dictated into the search box. Every load goes through the single asyncRefresh callback: onStart
 * posts the device id, page number, name and Global.KEY, and onFinish parses the response's "data"
 * array into CustomerVO rows and rebinds the list. The shared page field selects the mode. Page 1
 * (the first load, pull-down and search) replaces the rows, while the footer's load-more button
 * raises page and appends. Voice input uses the platform speech recognizer and appends the
 * recognized text to the name field.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.adapter.CustomAdapter;
import com.briroro.waiqintong.plugin.jhyy.vo.CustomerVO;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomListActivity extends BaseActivity {
	private Button back, save;
	private CustomAdapter adapter;// 自定义的适配器
	private View moreView;
	private Button moreDataBtn;
	private ProgressBar loading;
	private LinearLayout pg_layout;
	private Handler handler;
	ProgressDialog longDlg;
	private MyListView list;
	private EditText name_edit;
	

	private ImageButton searchBtn;
	HttpPostService httpPostService = null;
	private String submitResult = "";
	/**
	 * Shared by every load; onFinish clears it for page 1 and appends to it for later pages.
	 */
	private List<CustomerVO> data = new ArrayList<CustomerVO>();
	/**
	 * One-based page number sent as pageNo; also read by onFinish to choose between replacing and
	 * appending.
	 */
	private int page = 0;
	/**
	 * "Y" makes onFinish dismiss longDlg. It is set to "Y" in initView and on pull-down, and no
	 * shown code sets it back to "N".
	 */
	private String is_dmiss = "N";

	private ImageView speak_btn;
	/**
	 * Matched in onActivityResult to pick out the speech recognizer's reply.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setView(R.layout.biz_jh_custom_list_view);
		setTitleBar(getString(R.string.title_back), "客户列表", "新增");
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		initView();
		setListeners();
	}

	private void initView() {
		back = baseLayout.leftButton;
		save = baseLayout.rightButton;
		name_edit=(EditText)findViewById(R.id.name_edit);
		searchBtn=(ImageButton)findViewById(R.id.search_btn);
		speak_btn = (ImageView)findViewById(R.id.speak_btn);
		list = (MyListView) findViewById(R.id.custom_list);
		// Footer holding the load-more button and its spinner; setListeners attaches it to the
		// list.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		moreDataBtn = (Button) moreView.findViewById(R.id.bt_load);
		loading = (ProgressBar) moreView.findViewById(R.id.loading);
		pg_layout = (LinearLayout) moreView.findViewById(R.id.pg_layout);
		handler = new Handler();
		page = 1;
		// The first load starts here with a blocking dialog, and is_dmiss is set so that onFinish
		// dismisses it.
		longDlg = ProgressDialog.show(CustomListActivity.this, "", "正在加载客户列表，请稍等 …", true, true);
		is_dmiss = "Y";
		new AsyncDataLoader(asyncRefresh).execute();
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
		searchBtn.setOnClickListener(clickListener);
		speak_btn.setOnClickListener(clickListener);
		list.addFooterView(moreView);
		moreDataBtn.setOnClickListener(clickListener);
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// Resetting to page 1 makes onFinish clear the old rows before adding the fresh
				// ones.
				page = 1;
				is_dmiss = "Y";
				new AsyncDataLoader(asyncRefresh).execute();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {				
			case R.id.bt_load:
				// Load more shows the spinner and waits 2000 ms before raising page and starting
				// the request. The button is restored as soon as the request starts, not when it
				// finishes.
				loading.setVisibility(View.VISIBLE);
				pg_layout.setVisibility(View.VISIBLE);
				moreDataBtn.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					public void run() {
						page++;
						new AsyncDataLoader(asyncRefresh).execute();
						moreDataBtn.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						pg_layout.setVisibility(View.GONE);
					}
				}, 2000);
				break;
			case R.id.titleBack:
				finish();
				break;
			case R.id.titleSave:
				Windows.getInstance().goAddCustomerActivity(CustomListActivity.this);
				break;
			case R.id.search_btn:
				// A search begins again at page 1 with a new empty list. is_dmiss is already "Y"
				// from initView, so onFinish dismisses this dialog.
				longDlg = ProgressDialog.show(CustomListActivity.this, "", "正在加载客户列表，请稍等 …", true, true);
				page = 1;
				data = new ArrayList<CustomerVO>();
				new AsyncDataLoader(asyncRefresh).execute();
				break;
			case R.id.speak_btn:
				speakContent();
				break;
			}
		}
	};

	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {

		public void onPrepare() {
			
		}

		public void onStart() {
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Server paging starts at 1. For page 2, name "ab" the request is
				// {'imei':'<id>','pageNo':'2','name':'ab','key':'<KEY>'}; quotes and backslashes in
				// the typed name are escaped.
				String param = "{'imei':'" + tm.getDeviceId() + "','pageNo':'" + page+"','name':'" + JsonUtils.escape(name_edit.getText().toString()) + "','key':'" + Global.KEY + "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// The response is kept in submitResult for onFinish. If the request throws, the
				// field keeps the previous response.
				submitResult = httpPostService.Post("bizjh/bizjhclientinfo/list", parameter);
				System.out.println("返回客户列表 "+submitResult);

			} catch (Exception e) {
				e.printStackTrace();
			}
                

		}

		public void onFinish() {
			if (is_dmiss.equals("Y")) {
				longDlg.dismiss();
			}
			// A load of page 1 replaces the list; pages fetched by "load more" are appended to
			// the rows already shown.
			if (page == 1) {
				data.clear();
			}
			try {
				// Parses each entry in "data". The counters field is read from the entry's string
				// form, while every other field is read from the JSONObject.
				JSONArray array = JsonUtils.getJSONArray("data", submitResult);
				for (int i = 0; i < array.length(); i++) {
					CustomerVO customer = new CustomerVO();
					customer.setStorenumber(JsonUtils.getString("storenumber",(JSONObject) array.get(i)));
					customer.setMarkaddress(JsonUtils.getString("markaddress",(JSONObject) array.get(i)));
					customer.setTel(JsonUtils.getString("tel", (JSONObject) array.get(i)));
					customer.setStoreaddress(JsonUtils.getString("storeaddress",(JSONObject) array.get(i)));
					customer.setStoretype(JsonUtils.getString("storetype",(JSONObject) array.get(i)));
					customer.setAgent(JsonUtils.getString("agent", (JSONObject) array.get(i)));
					customer.setCounters(JsonUtils.getInt("counters", array.get(i).toString()));
					customer.setFocuslevel(JsonUtils.getString("focuslevel",(JSONObject) array.get(i)));
					customer.setContacts(JsonUtils.getString("contacts", (JSONObject) array.get(i)));
					customer.setCreatetime(JsonUtils.getString("createtime",(JSONObject) array.get(i)));
					customer.setCreateUser(JsonUtils.getString("createuser",(JSONObject) array.get(i)));
					customer.setId(JsonUtils.getLong("id", (JSONObject) array.get(i)));
					customer.setArea(JsonUtils.getString("area", (JSONObject) array.get(i)));
					customer.setDivision(JsonUtils.getString("division", (JSONObject) array.get(i)));
					customer.setIsmark(JsonUtils.getString("ismark", (JSONObject) array.get(i)));
					customer.setStorename(JsonUtils.getString("storename", (JSONObject) array.get(i)));
					customer.setLongitude(JsonUtils.getString("longitude", (JSONObject) array.get(i)));
					customer.setLatitude(JsonUtils.getString("latitude", (JSONObject) array.get(i)));
					data.add(customer);					
				}
				
				// The toast fires only when the whole list is empty, so an empty later page adds
				// nothing and shows no message.
				if (data == null || data.size() == 0) {
					BriroroToast.show(CustomListActivity.this, "查询不到相关数据");
				}
				System.out.println("@@@"+data.size());
				// A new adapter is built over the same shared list on each load. For later pages
				// notifyDataSetChanged is also called, and onRefreshComplete ends any pull-down
				// state.
				adapter = new CustomAdapter(CustomListActivity.this,
						R.layout.biz_jh_custom_list_view, data);
				list.setAdapter(adapter);
				if (page != 1) {
					adapter.notifyDataSetChanged();
				}
				list.onRefreshComplete();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case VOICE_RECOGNITION_REQUEST_CODE:
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String content = results.get(0).toString();
				if(!TextUtils.isEmpty(content)){
					String oldContent = name_edit.getText().toString();
					name_edit.setText(oldContent+content);
				}else{
					Toast.makeText(this, "识别不成功，请确保无其他杂音及标准普通话后重新尝试！",2).show();
				}
				
				break;

			default:
				break;
			}
		}
	}
	
	 /**
	  * Asks the package manager whether any activity handles ACTION_RECOGNIZE_SPEECH before
	  * starting one, so a device without a recognizer gets a toast instead of a failed launch. The
	  * recognized text comes back through onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
	  */
	 public void speakContent() { 
		PackageManager pm = getPackageManager();  
		List<ResolveInfo> activities = pm.queryIntentActivities(  
		    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);  
		if (activities.size() != 0) {  
			//如果手机安装了VOICE语音引擎，则可以使用以下代码  
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);  
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  
			    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);  
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");  
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);  
		 }else {  
			 Toast.makeText(this, "未找到语音识别组件，请安装VOICE组件再重新尝试！",2).show();
		 } 
	 }

}
