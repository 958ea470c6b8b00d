/*
 * Shows the areas the user manages, read from a local table, with a search box and
 * pull-to-refresh. On the first visit, as recorded in Settings, it fetches areas from the server;
 * on later visits it reads the local rows. Typing reloads the local rows filtered by the search
 * text. Pulling the list runs getServerAreaCallback, which calls getJsonAddModel to replace the
 * stored areas and then chains a local reload. Tapping a row opens the clients list for that
 * area's id.
 */
package com.briroro.waiqintong.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.AreaAdapter;
import com.briroro.waiqintong.db.AeraDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.AreaVO;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所辖区域
 * 
 */
public class AreaActivity extends BaseActivity {

	private Button backBtn;
	private List<AreaVO> data;
	private AeraDBService areaDB;
	ProgressDialog dialog;
	private MyListView list;
	private EditText contact_search;
	private AreaAdapter adapter;	
	private HttpPostService httpPostService;
	private String param = "";
	private String result = "";
	/**
	 * Cleared on the first edit of the search box and never set back, so the empty-list hint shows
	 * only before the user types.
	 */
	private Boolean is_toast=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.biz_jh_select_custom);
		setTitleBar(getString(R.string.title_back), getString(R.string.area_title), "");
		
		areaDB = new AeraDBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		initView();
		setListeners();
		// The stored flag is cleared as soon as the server load starts, so later visits read local
		// rows unless the user pulls to refresh.
		if(Settings.getIsfirstMyClients()){
			new AsyncDataLoader(getServerAreaCallback).execute();
			Settings.setIsfirstMyClients(false);
		}else{
		    new AsyncDataLoader(getLocationAreaCallback).execute();
		}
	}
	
	private void initView(){
		backBtn = (Button) baseLayout.leftButton;
		list = (MyListView) findViewById(R.id.client_list);
		contact_search = (EditText) findViewById(R.id.contact_search);
		list.setCacheColorHint(0);
	}
	
	private void setListeners(){
		backBtn.setOnClickListener(listener);
		contact_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				param = contact_search.getText().toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
                // Each edit reloads from the local table using param, which onTextChanged has just
                // set to the trimmed text.
                is_toast = false;	
	    	   new AsyncDataLoader(getLocationAreaCallback).execute();
			}
		});
		
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncDataLoader(getServerAreaCallback).execute();
			}
		});
		
		list.setOnItemClickListener(itemOnclickListener);
	}
	
	AdapterView.OnItemClickListener itemOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> arg0, View view,
				int position, long arg3) {
			// List positions run one ahead of data indexes, so position 1 opens data item 0 by its
			// area id.
			Windows.getInstance().goClientsListActivity(AreaActivity.this, data.get(position - 1).getId());
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};
	
	
	private AsyncDataLoader.Callback getLocationAreaCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			dialog = ProgressDialog.show(AreaActivity.this, "", getString(R.string.loading_data), false, true);
		}

		@Override
		public void onStart() {
			areaDB.open();
			try {
				data = new ArrayList<AreaVO>();
				// If findAreaList throws, data stays the empty list made just above, so onFinish
				// shows no rows.
				data = areaDB.findAreaList(param);
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				areaDB.close();
			}
		}
		@Override
		public void onFinish() {
			dialog.dismiss();
			try {
				adapter = new AreaAdapter(AreaActivity.this,R.layout.biz_jh_custom_list_view, data);
				list.setAdapter(adapter);
				if(data.size() == 0 && is_toast){
					BriroroToast.show(AreaActivity.this, getString(R.string.pull_to_getdata));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 *  服务端获取数据的方法
	 */
	private AsyncDataLoader.Callback getServerAreaCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			// IS_GET_AREA is false while the fetch runs; the finally in onStart sets it back to
			// true, so onFinish reloads local rows after every attempt, whether or not the server
			// data was saved.
			Global.IS_GET_AREA = false;
			dialog = ProgressDialog.show(AreaActivity.this, "", getString(R.string.loading_from_net), false, true);
		}

		@Override
		public void onStart() {
			try {
				areaDB.open();
				// Local areas are replaced only after a valid response has been parsed.
			    getJsonAddModel();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				areaDB.close();
				Global.IS_GET_AREA=true;
			}
		}
		@Override
		public void onFinish() {
			dialog.dismiss();
			try {
				if(Global.IS_GET_AREA){
					new AsyncDataLoader(getLocationAreaCallback).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Ends the pull-to-refresh state whether or not the reload starts.
				list.onRefreshComplete();
			}
		}
	};
	
	/**
	 * 从服务端获取区域数据并保存到本地
	 * 
	 */
	public void getJsonAddModel() {
		try {
			JSONObject objParam = new JSONObject();
			objParam.put("key", Global.KEY);
			objParam.put("imei", Global.getImei());

			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", objParam.toString());
			result = httpPostService.Post("service/custom/findmanagearea", parameter);
			// Rows are replaced only when the response passes checkResult and parses fully;
			// otherwise the local rows are kept.
			if (Validate.getInstance().checkResult(result, this)) {
				JSONArray array = JsonUtils.getJSONArray("data", result);
				List<AreaVO> areas = new ArrayList<AreaVO>();
				// For data [{"id":3,"name":"North"}], this builds one AreaVO with id 3 and name
				// North; an entry without an id or a name throws, and the table is left unchanged.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					AreaVO vo = new AreaVO();
					vo.setId(obj.getLong("id"));
					vo.setName(obj.getString("name"));
					areas.add(vo);
					System.out.println(vo.getName() + "======" + vo.getId());
				}
				areaDB.deleteAll();
				for (AreaVO vo : areas) {
					areaDB.saveDept(vo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
