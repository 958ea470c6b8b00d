/*
 * Android screen that lists competing goods from the local database and returns the tapped item's
 * name and server id to the caller. The result code is taken from the launching intent's "code"
 * extra. The first load (asyncRefresh) reads cached rows through DBService and fetches from the
 * server only when the cache is empty. Pull-to-refresh (refresh) deletes the cached goods and
 * fetches them again. getJsonAddModel does the fetch: it posts the request, rebuilds the shared
 * data list from the response and saves each item to the database.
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
import com.briroro.waiqintong.plugin.jhyy.adapter.GoodsAdapter;
import com.briroro.waiqintong.plugin.jhyy.db.DBService;
import com.briroro.waiqintong.plugin.jhyy.vo.GoodsVO;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择竞品
 */
public class GoodsSelectActivity extends BaseActivity {
	
	private MyListView listView;
	private Button back;
	private GoodsAdapter adapter;
	private List<GoodsVO> data;
	private ProgressDialog longDlg;
	private String submitResult;
	private DBService dbService;
    /**
     * The default 11 is overwritten in onCreate by the "code" extra, which becomes 0 when the
     * extra is absent.
     */
    private int code=11;
    private HttpPostService httpPostService =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code=this.getIntent().getIntExtra("code", 0);
		setView(R.layout.biz_jh_goods_list_view);
		setTitleBar(getString(R.string.title_back), "选择竞品","");
		initView();
		setListeners();
		// The database and HTTP services are created before the load starts, because onStart uses
		// both.
		dbService=new DBService(this);
		httpPostService =new HttpPostService(Global.S2M_SERVER_PATH,this);
		new AsyncDataLoader(asyncRefresh).execute();
	}

	private void initView(){
		back = baseLayout.leftButton;
		listView = (MyListView) findViewById(R.id.goods_list);
	}
	
	private void setListeners(){
		back.setOnClickListener(clickListener);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncDataLoader(refresh).execute();
			}
		});
		listView.setOnItemClickListener(itemOnclickListener);
	}
	
	AdapterView.OnItemClickListener itemOnclickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				Intent intent=new Intent();
				// Position p maps to data index p-1, so position 1 is the first item.
				System.out.println("goodsID======== "+data.get(position-1).getServerId());
				intent.putExtra("goodsName", data.get(position-1).getGoodsName());
				intent.putExtra("goodsID", data.get(position-1).getServerId());
				// The caller receives goodsName and goodsID under the result code it passed in.
				setResult(code, intent);
				finish();
		}
		
	};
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
			default:
				break;
			}
			
		}
	};
	
	/**
     * 第一次进入页时下拉刷新数据
     */
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback()
	{
		@Override
		public void onPrepare()
		{
			// Shown before the load starts and dismissed in onFinish.
			longDlg = ProgressDialog.show(GoodsSelectActivity.this, "", "正在加载竞品列表，请稍等 …", true,true);
		}

		@Override
		public void onStart()
		{
			try {
				dbService.open();
				Cursor c=dbService.findGoodsList();
				data = new ArrayList<GoodsVO>();
				// The first moveToNext lands on row 0. The do-while reads that row before
				// advancing, so no row is skipped. Columns 0, 1 and 2 are the local id, server id
				// and name.
				if(c.moveToNext())
				{
					if(c.getCount()>0)
					{
						do {
							GoodsVO vo=new GoodsVO();
							vo.setId(c.getLong(0));
							vo.setServerId(c.getLong(1));
							vo.setGoodsName(c.getString(2));
							data.add(vo);
						} while (c.moveToNext());
					}
					
					}else
					{
						if(!c.moveToNext())
						{
							// An empty cache triggers the server fetch. This runs before finally
							// closes dbService, so its saveGoods calls happen while the service is
							// open.
							getJsonAddModel();
						}
					}
					if(c!=null)
					{
						c.close();
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				dbService.close();
			}
			

		}
		
		@Override
		public void onFinish()
		{
			// Builds the adapter from whatever data holds, whether it came from the cache or the
			// server.
			longDlg.dismiss();
			adapter = new GoodsAdapter(GoodsSelectActivity.this, R.layout.biz_jh_goods_list_view, data);
			listView.setAdapter(adapter);
		}
	};
	
	private AsyncDataLoader.Callback refresh = new AsyncDataLoader.Callback()
	{
		@Override
		public void onPrepare()
		{

		}

		@Override
		public void onStart()
		{
			dbService.open();
			try {
				// Clearing the stored goods first means the refetch replaces them instead of
				// adding duplicates.
				dbService.delGoods();
				getJsonAddModel();
			} catch (Exception e)
			{
			} 
		}

		@Override
		public void onFinish()
		{
			// data now holds the rows getJsonAddModel just fetched. onRefreshComplete ends the
			// pull indicator.
			adapter = new GoodsAdapter(GoodsSelectActivity.this, R.layout.biz_jh_goods_list_view, data);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
		}
	};
	public void getJsonAddModel() throws JSONException {
		try {
			// The request always sends the same fixed clientInfoId.
			String param = "{'clientInfoId':'3'" +"}";
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);
			System.out.println("货品选择 "+param);
	 		submitResult =httpPostService.Post("bizjh/bizjhcompetinggoods/list",parameter);
	 		System.out.println("返回货品 "+submitResult);
	 		// data is replaced before parsing. If the third element fails to parse, the first two
	 		// stay in data and have already been saved.
	 		data = new ArrayList<GoodsVO>();
			JSONArray odj = JsonUtils.getJSONArray("data",
					submitResult);
			for(int i=0;i<odj.length();i++)
			{
				GoodsVO vo=new GoodsVO();
				vo.setServerId(JsonUtils.getLong(
						"id", (JSONObject) odj.get(i)));
				vo.setGoodsName(JsonUtils.getString(
						"name", (JSONObject) odj.get(i)));
				data.add(vo);
				// Each item is saved as soon as it is parsed. Only server id and name are set
				// here, not the local id.
				dbService.saveGoods(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
}
