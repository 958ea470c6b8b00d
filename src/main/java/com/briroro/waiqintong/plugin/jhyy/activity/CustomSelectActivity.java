/*
 * Shows the locally stored clients in a list and returns the tapped client's name and server id to
 * the caller with result code 10. onCreate reads the area id from Settings and starts the first
 * load. Each edit of the search box clears areaId, updates param and starts another load. The
 * loader callback opens DBService, copies each cursor row into a ClientsVO in data, then closes
 * the cursor and the database. onFinish binds data to a new ClientsAdapter on the list.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.plugin.jhyy.adapter.ClientsAdapter;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.vo.ClientsVO;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择客户
 */
public class CustomSelectActivity extends BaseActivity {
	private Button backBtn;
	private MyListView listView;
	private EditText contact_search;
	private ProgressDialog dialog;
	private List<ClientsVO> data;
	private DBService dbService;
	private ClientsAdapter adapter;
	/**
	 * Search text passed to findClientsList; it starts empty, so the first load is not narrowed by
	 * text.
	 */
	private String param="";
	/**
	 * Area filter for the query; set from Settings in onCreate and set to null on the first
	 * keystroke, after which nothing restores it.
	 */
	private Long areaId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        setView(R.layout.biz_jh_select_custom);
        setTitleBar(getString(R.string.title_back), "\u9009\u62e9\u5ba2\u6237", "");
        initView();
        setListeners();
        // The service must exist before the loader below runs, because onStart opens it.
        dbService=new DBService(this);
        areaId = Settings.getAreaId();
        new AsyncDataLoader(getclientsasyncCallback).execute();//调用封装的异步类加载本地数据 
     
	}

	
	private void initView() {
		backBtn = baseLayout.leftButton;
		listView = (MyListView) findViewById(R.id.client_list);
		contact_search=(EditText)findViewById(R.id.contact_search);
	}
	
	private void setListeners() {
		backBtn.setOnClickListener(clickListener);
		listView.setOnItemClickListener(itemOnclickListener);
		contact_search.addTextChangedListener(new TextWatcher() {
			
			@Override	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit drops the area filter, so all later queries pass null as the area.
				areaId = null;
				param = contact_search.getText().toString().trim();
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each completed edit starts a fresh load using the current param and areaId.
				new AsyncDataLoader(getclientsasyncCallback).execute();					

			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener itemOnclickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i=new Intent();
			// The tapped row is offset by one to index data, so row 1 selects data[0] and row 3
			// selects data[2].
			i.putExtra("storename", data.get(position-1).getName());
			i.putExtra("customerID", data.get(position-1).getServerId());
			System.out.println("storename "+data.get(position-1).getName());
			// The caller reads result code 10 together with the extras storename and customerID.
			setResult(10, i);
			finish();                                     
		}

	};
	
	private AsyncDataLoader.Callback getclientsasyncCallback = new AsyncDataLoader.Callback() {

			@Override
			public void onPrepare() {
				dialog = ProgressDialog.show(CustomSelectActivity.this, "",
						"\u6b63\u5728\u52a0\u8f7d\u5ba2\u6237\u6570\u636e...", false, true);
			}

			@Override
			public void onStart() {
				try {
					dbService.open();
					// Columns are read below by index 0 to 9, so the query's column order must
					// match these setters.
					Cursor c = dbService.findClientsList(param,areaId);
					// Once the query returns, a new list replaces the previous results.
					data = new ArrayList<ClientsVO>();
					// moveToNext already positions the cursor on the first row, so the do-while
					// reads that row before advancing again; an empty cursor skips the loop and
					// leaves data empty.
					if(c.moveToNext()&&c.getCount()>0){
						do{
							ClientsVO vo=new ClientsVO();
							vo.setId(c.getLong(0));
							vo.setName(c.getString(1));
							vo.setFixedTelephone(c.getString(2));
							vo.setWebsite(c.getString(3));
							vo.setAddress(c.getString(4));
							vo.setEmail(c.getString(5));
							vo.setCreatetime(c.getString(6));
							vo.setNamePy(c.getString(7));
							vo.setTelphone(c.getString(8));
							vo.setServerId(c.getLong(9));
							data.add(vo);
						} while(c.moveToNext());
					}
					if (c != null) c.close();//记得关闭cursor
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The database is closed in finally, so it is released even when reading a row
					// throws.
					dbService.close();
				}
			}

			@Override
			public void onFinish() {
				// A new adapter is built for every load rather than updating the existing one.
				dialog.dismiss();//关闭加载对话框
				adapter = new ClientsAdapter(CustomSelectActivity.this,
						R.layout.clients_list_view, data);
				listView.setAdapter(adapter);             //存放数据的动作 交给专门的适配器去处理(数据层与显示层的桥梁--适配器)
				listView.setFastScrollEnabled(true);

			}
		};
	
   
   
}
