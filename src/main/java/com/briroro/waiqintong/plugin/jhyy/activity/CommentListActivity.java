/*
 * Shows the comments on one work-diary entry, whose id arrives as the "workDiaryId" intent extra.
 * Each resume reads the comments cached in the local database through DBService, and when the
 * cursor has no rows it fetches them from the server with getJsonAddModel, which also stores every
 * parsed row locally. A pull-down refresh clears the cache through delLogComment and then
 * refetches. The title bar's right button opens the add-comment screen for the same id.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.adapter.CommentsAdapter;
import com.briroro.waiqintong.plugin.jhyy.db.DBService;
import com.briroro.waiqintong.plugin.jhyy.vo.CommentsVO;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity{

	private Button back;
	private Button save;
	private ProgressDialog longDlg;
	private CommentsAdapter adapter;
	private DBService db;
	private Long workDiaryId;
	private MyListView listView;
	private List<CommentsVO> data;
	private String submitResult;
	private HttpPostService httpPostService = null;
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Bundle.getLong returns 0 when the key is absent, so a missing extra makes both the cache
		// query and the server request use id 0.
		workDiaryId = getIntent().getExtras().getLong("workDiaryId");
		System.out.println("传递的 "+workDiaryId);
		setView(R.layout.biz_jh_goods_list_view);
		setTitleBar(getString(R.string.title_back), "评论列表", "新增");
		initView();
		setListeners();
		db = new DBService(this);
		httpPostService=new HttpPostService(Global.S2M_SERVER_PATH,this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the add-comment screen, so the list is
		// rebuilt each time the screen comes back.
		new AsyncDataLoader(asyncRefresh).execute();
	}

	private void initView() {
		back = baseLayout.leftButton;
		save = baseLayout.rightButton;
		listView=(MyListView)findViewById(R.id.goods_list);
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncDataLoader(pullDownRefresh).execute();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.titleBack:
				finish();
				break;
			case R.id.titleSave:
				Windows.getInstance().goCommentAddActivity(CommentListActivity.this, workDiaryId);
				break;
			}
		}
	};
	
	private AsyncDataLoader.Callback pullDownRefresh = new AsyncDataLoader.Callback() {

		public void onPrepare() {
		}

		public void onStart() {
			try {
				// The database is opened before the fetch because getJsonAddModel writes each
				// comment through saveLogComment; the finally block closes it even when the
				// request fails.
				db.open();				
				db.delLogComment();
				getJsonAddModel();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.close();
			}			
		}

		public void onFinish() {
			// Binds whatever list getJsonAddModel left in data, then ends the pull-down indicator.
			adapter = new CommentsAdapter(CommentListActivity.this,R.layout.biz_jh_goods_list_view, data);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
		}

	};
	
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {

		public void onPrepare() {
			longDlg = ProgressDialog.show(CommentListActivity.this, "", "正在加载评论列表，请稍等 …", true, true);
		}

		public void onStart() {
			Cursor c=null;
			try {
				db.open();
				c= db.findLogCommet(workDiaryId);
				data = new ArrayList<CommentsVO>();
				// A cursor with rows is copied into CommentsVO objects from columns 1 to 4 (column
				// 0 is not read). An empty cursor falls through to the server fetch, whose new
				// list replaces the empty one created above.
				if (c.moveToNext()) {
					if (c.getCount() > 0) {
						do {
							CommentsVO law = new CommentsVO();
							law.setWorkLogID(c.getLong(1));
							law.setContent(c.getString(2));
							law.setCreatetime(c.getString(3));
							law.setCreateuser(c.getString(4));
							data.add(law);
						} while (c.moveToNext());
					}
				}else if (!c.moveToNext()) {
					getJsonAddModel();
				}
				if(c != null){
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.close();
			}			
		}

		
		public void onFinish() {
			// longDlg was created in onPrepare of this same callback.
			longDlg.dismiss();
			System.out.println("返回评论 "+submitResult);
			adapter = new CommentsAdapter(CommentListActivity.this,R.layout.biz_jh_goods_list_view, data);
			listView.setAdapter(adapter);
		}

	};
	
	/**
	 * Sends {'workDiaryId':'42'} for id 42 to the list endpoint and reads the response's "data"
	 * array, mapping content, commentTime, termailName and workDiaryId onto each CommentsVO. Every
	 * exception is caught here, so a failure part way through leaves data holding only the rows
	 * parsed so far. The database must already be open, because each row is saved as it is parsed.
	 */
	public void getJsonAddModel() throws JSONException {
		String param="";
		try {
			param="{'workDiaryId':'"+workDiaryId+"'}";
			HashMap<String, String> parameter=new HashMap<String, String>();
			parameter.put("param", param);
			System.out.println("评论列表 "+param);
			submitResult = httpPostService.Post("bizjh/bizjhlogcomments/list", parameter);
			System.out.println("返回的评论列表 "+submitResult);
			// A fresh list, so the caller's onFinish shows only the rows from this response.
			data=new ArrayList<CommentsVO>();
			JSONArray array=JsonUtils.getJSONArray("data", submitResult);
			for(int i=0;i<array.length();i++){
				CommentsVO comments =new CommentsVO();
				comments.setContent(JsonUtils.getString("content", (JSONObject)array.get(i)));
				comments.setCreatetime(JsonUtils.getString("commentTime",(JSONObject) array.get(i)));
				comments.setCreateuser(JsonUtils.getString("termailName", (JSONObject)array.get(i)));
				comments.setWorkLogID(JsonUtils.getLong("workDiaryId", (JSONObject)array.get(i)));
				data.add(comments);
				db.saveLogComment(comments);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
