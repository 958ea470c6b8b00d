/*
 * Lets the user pick up to ten goods specifications from a list and returns their server ids and
 * names to the calling screen. At start, asyncRefresh reads rows from the local database through
 * DBService and, only when the table is empty, fetches them from the server with getJsonAddModel,
 * which also saves each one locally. Pull-to-refresh runs refresh, which wipes the table and
 * fetches again. Check state lives in the static map SpecificationAdapter.isSelected, keyed by
 * list position; the item listener updates it and selectSpe reads it.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.adapter.SpecificationAdapter;
import com.briroro.waiqintong.plugin.jhyy.db.DBService;
import com.briroro.waiqintong.plugin.jhyy.vo.SpecificationVO;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecificationSelectActivity extends BaseActivity {

	private Button back;
	private Button send;
	private MyListView listView;
	private SpecificationAdapter adapter;
	private ProgressDialog longDlg;
	private List<SpecificationVO> data;
	private DBService dbService;
	private HttpPostService httpPostService = null;
	/**
	 * Raw response text of the last list request, used here only for logging in getJsonAddModel.
	 */
	private String submitResult;
	
	/**
	 * Comma-joined server ids and names built up by selectSpe and sent back as intent extras.
	 */
	private String selectid = "";
	private String selectname = "";
	/**
	 * Number of true entries in isSelected, recomputed after every toggle and checked against the
	 * limit of ten.
	 */
	private int count = 0;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			case R.id.titleSave:
				selectSpe();
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener clientsItemOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			System.out.println("--------------执行了onclick事件----------------");
			// 已选中的货品在达到上限后仍可取消
			if (count < 10 || Boolean.TRUE.equals(SpecificationAdapter.isSelected.get(position))) {
				SpecificationAdapter.ViewHolder vholder = (SpecificationAdapter.ViewHolder) view.getTag();
				vholder.checkSpesBtn.toggle();// 改变复选框的按钮状态
				SpecificationAdapter.isSelected.put(position, vholder.checkSpesBtn.isChecked());
				Iterator<Integer> keys = SpecificationAdapter.isSelected.keySet().iterator();
				// count is rebuilt from the whole map rather than adjusted by one, e.g. ten
				// checked with one then unchecked gives 9, and that total is shown in the title.
				count = 0;
				while (keys.hasNext()) {
					Integer key = keys.next();
					boolean ischeck = SpecificationAdapter.isSelected.get(key).booleanValue();
					if (ischeck) {
						count = count + 1;
					}
				}
				System.out.println("------------------------选中的数据总量是:" + count);
				setTitleBar(getString(R.string.title_back),"选择货品(" + count + ")", "确定");
			}else {
				BriroroToast.show(SpecificationSelectActivity.this, "最多可选10个货品");
			}
		}
	};

	private AsyncDataLoader.Callback refresh = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			
		}

		@Override
		public void onStart() {
			// Opens the database so the table can be wiped and getJsonAddModel can save fresh
			// rows; any exception here is silently dropped.
			dbService.open();
			try {
				dbService.delSpecification();
				getJsonAddModel();
			} catch (Exception e) {
			}
		}

		@Override
		public void onFinish() {
			// A new adapter is built from whatever data getJsonAddModel left, then the list is
			// told the pull-to-refresh has finished.
			adapter = new SpecificationAdapter(SpecificationSelectActivity.this,R.layout.biz_jh_goods_list_view,data);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setView(R.layout.biz_jh_goods_list_view);
		setTitleBar(getString(R.string.title_back),"选择货品", "确定");
		initView();
		setListeners();
		dbService = new DBService(SpecificationSelectActivity.this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,this);
		// Both services must already exist when this load starts, since its onStart uses dbService
		// and may call getJsonAddModel, which uses httpPostService.
		new AsyncDataLoader(asyncRefresh).execute();
	}

	private void initView() {
		back = baseLayout.leftButton;
		send = baseLayout.rightButton;
		listView = (MyListView) findViewById(R.id.goods_list);
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
		listView.setOnItemClickListener(clientsItemOnclickListener);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncDataLoader(refresh).execute();
			}
		});
	}

	private void selectSpe() {
		Iterator<Integer> keys = SpecificationAdapter.isSelected.keySet().iterator();
		boolean ischeck = false ;
		while (keys.hasNext()) {
			Integer key = keys.next();
			boolean b = SpecificationAdapter.isSelected.get(key).booleanValue();
			if (b) {
				// The stored position is one ahead of the data index, so position 3 reads
				// data.get(2).
				SpecificationVO vo = data.get(key-1);
				selectid = selectid + vo.getServerId()+",";
				selectname = selectname + vo.getSpecification()+",";
				ischeck = true;
			}  
		}
		if (ischeck) {
			// Trims the trailing comma, e.g. "12,15," becomes "12,15"; this branch runs only when
			// at least one row was checked, so a comma is always present.
			selectid = selectid.substring(0, selectid.lastIndexOf(","));
			selectname = selectname.substring(0, selectname.lastIndexOf(","));
			Intent intent = new Intent();
			intent.putExtra("selectid", selectid);
			intent.putExtra("selectname", selectname);
			// Result code 9 carries the two comma-joined strings back to the caller.
			setResult(9, intent);
			finish();
		}else {
			BriroroToast.show(getApplication(), "请选择货品!");
		}
		
	}
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// Indeterminate, cancelable dialog that onFinish dismisses.
			longDlg = ProgressDialog.show(SpecificationSelectActivity.this, "", "正在加载货品列表，请稍等 …", true, true);
		}

		@Override
		public void onStart() {
			try {
				dbService.open();
				Cursor c = dbService.findSpecificationList();
				data = new ArrayList<SpecificationVO>();
				// A first row means the table already holds specifications, which are read column
				// by column into data; an empty cursor means nothing is stored yet, so the list is
				// fetched from the server and saved.
				if (c.moveToNext()) {
					if (c.getCount() > 0) {
						do {
							SpecificationVO vo = new SpecificationVO();
							vo.setId(c.getLong(0));
							vo.setServerId(c.getLong(1));
							vo.setSpecification(c.getString(2));
							data.add(vo);
						} while (c.moveToNext());
					}
				} else if (!c.moveToNext()) {
					getJsonAddModel();
				}

				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so the database is released even when reading or the server
				// fetch throws; getJsonAddModel has already saved its rows by this point.
				dbService.close();
			}
		}

		@Override
		public void onFinish() {
			longDlg.dismiss();
			adapter = new SpecificationAdapter(SpecificationSelectActivity.this,R.layout.biz_jh_goods_list_view,data);
			listView.setAdapter(adapter);
		}
	};
	/**
	 * Posts a fixed clientInfoId to the list endpoint, replaces data with the parsed "data" array
	 * and writes each entry to the database as it goes, so callers must have opened dbService.
	 * Errors are only printed, so a failure midway leaves data holding just the entries parsed so
	 * far.
	 */
	public void getJsonAddModel() throws JSONException{
		try {
			String param = "{'clientInfoId':'3'}";
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);
			System.out.println("货品选择 " + param);
			submitResult = httpPostService.Post("bizjh/bizjhcommodittyspecification/list",parameter);
			System.out.println("返回货品 " + submitResult);
			data = new ArrayList<SpecificationVO>(); // 实例化货品列表
			JSONArray array = JsonUtils.getJSONArray("data", submitResult);
			for (int i = 0; i < array.length(); i++) {
				SpecificationVO vo = new SpecificationVO();
				vo.setServerId(JsonUtils.getLong("id", (JSONObject) array.get(i)));
				vo.setSpecification(JsonUtils.getString("specifications",(JSONObject) array.get(i)));
				data.add(vo);
				dbService.saveSpecification(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
