/*
 * Android screen that lists customers from the server page by page, filtered by a name that can be
 * typed or dictated. Tapping a row returns that customer's store name and id to the caller and
 * closes the screen. Every load runs through AsyncDataLoader with the one shared asyncRefresh
 * callback: onStart posts the device id, page number, search text and key, and onFinish parses the
 * "data" array into CustomerVO rows. The fields page, data, is_dmiss and longDlg are shared
 * between loads. The first load, pull-to-refresh and search reset page to 1 and start a new list,
 * while "load more" raises page and appends to the current list.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.briroro.waiqintong.plugin.jhyy.adapter.CustomerSelectAdapter;
import com.briroro.waiqintong.plugin.jhyy.vo.CustomerVO;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择客户
 */
public class CustomerSelectActivity extends BaseActivity{
	private ImageButton searchBtn;
	private ImageView speak_btn;
	private Button moreDataBtn;				// 加载更多按钮
	private EditText name_edit;
	private ProgressBar loading;
	private MyListView list ;
	private View moreView;
	private Button back,save;
	private Handler handler;
	private CustomerSelectAdapter adapter;
	private LinearLayout pg_layout;
    HttpPostService httpPostService = null;
    /**
     * Raw response text. onStart writes it and onFinish parses it. It is reset to empty at the
     * start of each load.
     */
    private String submitResult = "";
    
	/**
	 * Rows from every page loaded since the last reset. The click handler maps list position p to
	 * index p-1, so position 1 is the first customer.
	 */
	private List<CustomerVO> data=new ArrayList<CustomerVO>();
	/**
	 * One-based page number, sent to the server as pageNo.
	 */
	private int page=0;
	/**
	 * When this is "Y", onFinish dismisses longDlg. It is set to "Y" before the first load and
	 * nothing resets it to "N", so every later onFinish dismisses the dialog.
	 */
	private String is_dmiss = "N";
	ProgressDialog longDlg;
	/**
	 * Lets onActivityResult recognise the reply from the speech recognizer started in
	 * speakContent.
	 */
	public static final  int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.biz_jh_custom_list_view);
		setTitleBar(getString(R.string.title_back), "选择客户","");
		// Created before initView, because initView already starts the first load and that load's
		// onStart posts through this service.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,this);
		initView();
		setListeners();
	}
	
	private void initView(){
		back = baseLayout.leftButton;
		save = baseLayout.rightButton;
		name_edit= (EditText) findViewById(R.id.name_edit);
		searchBtn= (ImageButton) findViewById(R.id.search_btn);
		speak_btn= (ImageView) findViewById(R.id.speak_btn);
		list= (MyListView) findViewById(R.id.custom_list);
		// Footer row that holds the load-more button and its spinner. It is inflated with no
		// parent and attached in setListeners.
		moreView=getLayoutInflater().inflate(R.layout.moredata, null);
		moreDataBtn=(Button) moreView.findViewById(R.id.bt_load);
		loading= (ProgressBar) moreView.findViewById(R.id.loading);
		pg_layout= (LinearLayout) moreView.findViewById(R.id.pg_layout);
		handler=new Handler();
		page=1; 
		// The last argument makes the dialog cancelable, so the user can dismiss it before the
		// list arrives.
		longDlg = ProgressDialog.show(CustomerSelectActivity.this, "", "正在加载客户列表，请稍等 …", true,true);
		is_dmiss="Y";
		new AsyncDataLoader(asyncRefresh).execute();
	}
	
	private void setListeners(){
		back.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
		searchBtn.setOnClickListener(clickListener);
		speak_btn.setOnClickListener(clickListener);
		list.addFooterView(moreView);
		moreDataBtn.setOnClickListener(clickListener);
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page=1;					// 下拉刷新时pageIndex从1开始
				is_dmiss="Y";
				// A fresh list means the refreshed first page replaces the old rows instead of
				// being appended after them.
				data = new ArrayList<CustomerVO>();
				new AsyncDataLoader(asyncRefresh).execute();
			}
		});
		list.setOnItemClickListener(itemOnclickListener);
	}
	

	AdapterView.OnItemClickListener itemOnclickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				Intent intent=new Intent();
				// Guards against taps past the last row, such as the footer. With 20 rows,
				// position 21 gives 21-1=20, which is not below 20, so the tap returns with no
				// result.
				if (position - 1 >= data.size()) {
					return;
				}
				intent.putExtra("storename", data.get(position-1).getStorename());
				intent.putExtra("customerID", data.get(position-1).getId());
				System.out.println("storename "+data.get(position-1).getStorename() );
				// Result code 10, with extras storename and customerID, is what the calling screen
				// receives.
				setResult(10, intent);
				finish();
		}
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case VOICE_RECOGNITION_REQUEST_CODE:
				// Only a successful recognition is used, and only its first candidate string
				// (index 0).
				if(resultCode==RESULT_OK)
				{
					// 取得语音的字符
					String resultString = data.getStringArrayListExtra(
							RecognizerIntent.EXTRA_RESULTS).get(0).toString();

					if(!TextUtils.isEmpty(resultString))
					{
						String oldContent=name_edit.getText().toString();
						// The dictated text is appended to what is already typed rather than
						// replacing it.
						oldContent += resultString;
						name_edit.setText(oldContent) ;
					}else
					{
						Toast.makeText(this, "识别不成功，请确保无其他杂音及标准普通话后重新尝试！",2).show();
					}
				}
				break;
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleBack:		
					finish();
					break;		
				case R.id.search_btn:
						// Search reuses the shared callback. The name is read from name_edit
						// inside onStart, so the current text is what gets sent.
						longDlg = ProgressDialog.show(CustomerSelectActivity.this, "", "正在加载客户列表，请稍等 …", true,true);
						page = 1;
						data = new ArrayList<CustomerVO>();
						new AsyncDataLoader(asyncRefresh).execute();
					break;
				case R.id.speak_btn:
					speakContent();
					break;
				case R.id.bt_load:
					// Shows the spinner and hides the button. The actual request starts 2000 ms
					// later.
					loading.setVisibility(View.VISIBLE);
					pg_layout.setVisibility(View.VISIBLE);
					moreDataBtn.setVisibility(View.GONE);
					handler.postDelayed(new Runnable() { 

						@Override 
						public void run() { 
						// Raising page before the load means onStart asks for the next page, and
						// onFinish appends those rows to data.
						page++;
						new AsyncDataLoader(asyncRefresh).execute();
						// The button and spinner are restored right after the load is started, not
						// when it finishes.
						moreDataBtn.setVisibility(View.VISIBLE); 
						loading.setVisibility(View.GONE);
						pg_layout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged(); 
						} 
						}, 2000); 
					break;
			}
		}
	};
	 /**
     * 加载客户列表
     */
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback()
	{
		@Override
		public void onPrepare()
		{

		}

		@Override
		public void onStart()
		{
			// Clearing the previous response stops a failed request from parsing the last page a
			// second time.
			submitResult = "";
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// Quotes and backslashes in the search text are escaped before it is inserted.
				String param = "{'imei':'"+tm.getDeviceId()+"','pageNo':'"+page+"','name':'"+JsonUtils.escape(name_edit.getText().toString())+"','key':'"+Global.KEY+"'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// If the post throws, submitResult stays empty and onFinish adds no rows.
				submitResult = httpPostService.Post("bizjh/bizjhclientinfo/list",parameter);
				System.out.println("返回客户列表 "+submitResult);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		public void onFinish()
		{
			// Closes whichever dialog was last stored in longDlg.
			if(is_dmiss.equals("Y"))
			{
				longDlg.dismiss();

			}
			try {
				JSONArray odj = JsonUtils.getJSONArray("data",
						submitResult);
				// Each array element becomes one CustomerVO. Fields are copied by key, and the
				// counters value is read through getInt on the element's text form.
				for(int i=0;i<odj.length();i++)
				{
					CustomerVO vo= new CustomerVO();
					vo.setStorenumber(JsonUtils.getString(
							"storenumber", (JSONObject) odj.get(i)));
					vo.setMarkaddress(JsonUtils.getString(
							"markaddress", (JSONObject) odj.get(i)));
					vo.setTel(JsonUtils.getString(
							"tel", (JSONObject) odj.get(i)));
					vo.setStoreaddress(JsonUtils.getString(
							"storeaddress", (JSONObject) odj.get(i)));
					vo.setStoretype(JsonUtils.getString(
							"storetype", (JSONObject) odj.get(i)));
					vo.setAgent(JsonUtils.getString(
							"agent", (JSONObject) odj.get(i)));
					vo.setCounters(JsonUtils.getInt(
							"counters", odj.get(i).toString()));
					vo.setFocuslevel(JsonUtils.getString(
							"focuslevel", (JSONObject) odj.get(i)));
					vo.setContacts(JsonUtils.getString(
							"contacts", (JSONObject) odj.get(i)));
					vo.setCreatetime(JsonUtils.getString(
							"createtime", (JSONObject) odj.get(i)));
					vo.setCreateUser(JsonUtils.getString(
							"createuser", (JSONObject) odj.get(i)));
					vo.setId(JsonUtils.getLong(
							"id", (JSONObject) odj.get(i)));
					vo.setArea(JsonUtils.getString(
							"area", (JSONObject) odj.get(i)));
					vo.setDivision(JsonUtils.getString(
							"division", (JSONObject) odj.get(i)));
					vo.setIsmark(JsonUtils.getString(
							"ismark", (JSONObject) odj.get(i)));
					vo.setStorename(JsonUtils.getString(
							"storename", (JSONObject) odj.get(i)));
					vo.setLongitude(JsonUtils.getString(
							"longitude", (JSONObject) odj.get(i)));
					vo.setLatitude(JsonUtils.getString(
							"latitude", (JSONObject) odj.get(i)));
					// Rows are appended, so on page 2 the list holds page 1's rows followed by
					// page 2's.
					data.add(vo);
				}
				// The check looks at the whole accumulated list. A search with no matches on page
				// 1 shows the toast, but an empty later page does not while earlier rows remain.
				if(data==null||data.size()==0)
				{
					BriroroToast.show(CustomerSelectActivity.this,  "查询不到相关数据");
				}
				
				 // A new adapter wraps the whole list on every load and replaces the old adapter
				 // on the list view.
				 adapter= new CustomerSelectAdapter(CustomerSelectActivity.this, R.layout.biz_jh_custom_list_view, data);
				list.setAdapter(adapter);
				if(page!=1)
				{
					adapter.notifyDataSetChanged();
				}
				// Ends the pull-to-refresh indicator. It is reached after a successful parse
				// whichever action started the load.
				list.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	};
	public void speakContent()
	{
		PackageManager pm = getPackageManager();
		// Checks that some installed activity handles speech recognition before starting one,
		// which avoids ActivityNotFoundException.
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0)
		{
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// Free-form language model, suited to arbitrary names rather than fixed commands.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speech recognition demo");
			startActivityForResult(intent,
					VOICE_RECOGNITION_REQUEST_CODE);
		} else
		{
			Toast.makeText(this, "未找到语音识别组件，请安装VOICE组件再重新尝试！",2).show();
		}
	}

}
