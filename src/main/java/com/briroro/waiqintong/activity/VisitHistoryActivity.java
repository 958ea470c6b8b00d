/*
 * Shows the visit records of one customer, whose id comes from the launching intent, in a
 * pull-to-refresh list. Each resume runs a loader that reads the locally cached visits for that
 * customer. Only when that cache has no rows does it fetch them from the server, which also saves
 * them locally. Pulling the list down runs a second loader that clears the cached visit list and
 * refetches everything from the server. Both loaders put their rows into the shared data field,
 * and each loader's onFinish wraps that field in a new adapter.
 */
package com.briroro.waiqintong.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.CustomVisitAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.CustomVisitVO;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitHistoryActivity extends BaseListActivity {

	private Button back, create;

	private MyListView list;

	private CustomVisitAdapter adapter;

	/**
	 * Rows bound to the list; each load replaces this list instead of appending to it, so the
	 * latest load wins.
	 */
	private List<CustomVisitVO> data;

	private DBService dbService;

	/**
	 * Raw response body of the last server request.
	 */
	private String submitResult;

	/**
	 * Customer whose visits are shown; read once in onCreate and used both in the local query and
	 * in the server request.
	 */
	private Long custom_id;
	private HttpPostService httpPostService = null;
	private LinearLayout paramLayout;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				VisitHistoryActivity.this.finish();
				break;
			case R.id.titleSave:
				Windows.getInstance().goAddCustomVisitActivity(
						VisitHistoryActivity.this, custom_id);
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh loader: drops the cached visit list, refetches from the server and rebinds
	 * the list.
	 */
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {

		}

		@Override
		public void onStart() {

			try {
				// getJsonAddModel saves every row through dbService, so the database must be open
				// around that call.
				dbService.open();
				dbService.delCustomVisitList();
				getJsonAddModel();
				dbService.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			adapter = new CustomVisitAdapter(VisitHistoryActivity.this,
					R.layout.custom_visit_list_view, data);
			list.setAdapter(adapter);
			list.onRefreshComplete();
		}

	};

	/**
	 * Resume loader: serves the cached visits and falls back to the server when the cache is
	 * empty.
	 */
	private AsyncDataLoader.Callback getVisitListsasyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(VisitHistoryActivity.this,
					paramLayout, list,
					getString(R.string.loading_baifangjilu));
		}

		@Override
		public void onStart() {
			try {
				dbService.open();
				Cursor c = dbService.findCustomVisitList(custom_id);

				data = new ArrayList<CustomVisitVO>();

				// The first moveToNext both tests for a row and positions the cursor on it, so the
				// do-while reads that first row before advancing; a cursor with no rows goes to
				// the server branch instead.
				if (c.moveToNext()) {
					if (c.getCount() > 0) {
						do {
							CustomVisitVO vo = new CustomVisitVO();
							// Assumed cursor column order: local id, server id, customer id,
							// content, creator, terminal id, top image, create time.
							vo.setId(c.getLong(0));
							vo.setServerID(c.getLong(1));
							vo.setCustomID(c.getLong(2));
							vo.setContent(c.getString(3));
							vo.setCreateuser(c.getString(4));
							vo.setTerminalID(c.getLong(5));
							vo.setTopImg(c.getString(6));
							vo
									.setCreatetime(c.getString(7));
							data.add(vo);
						} while (c.moveToNext());
					}
				} else if (!c.moveToNext()) {
					getJsonAddModel();
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally keeps the database closed even when the query or the server
				// fetch throws.
				dbService.close();
			}
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, list);
			try {
				adapter = new CustomVisitAdapter(VisitHistoryActivity.this,
						R.layout.custom_visit_list_view, data);
				list.setAdapter(adapter);
				list.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		// The getExtras() result is used directly, so the launching intent must carry extras with
		// a long "custom_id".
		custom_id = getIntent().getExtras().getLong("custom_id");
		setSize();
		setView(R.layout.custom_visit_list_view);
		setTitleBar(getString(R.string.title_back),
				getString(R.string.baifangjilu),
				getString(R.string.title_add));

		initView();
		setListeners();
		dbService = new DBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,
				VisitHistoryActivity.this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is reloaded when the screen comes back to the
		// foreground.
		new AsyncDataLoader(getVisitListsasyncCallback)
				.execute(new Void[0]);
	}

	private void initView() {
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		list = (MyListView) getListView();
		paramLayout = (LinearLayout) findViewById(R.id.paramLinearLayout);
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		list
				.setonRefreshListener(new MyListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						new AsyncDataLoader(asyncRefresh).execute(new Void[0]);
					}
				});
	}

	/**
	 * Posts the customer id, together with the key and the device IMEI, to the visit-content
	 * service. It then rebuilds data from the "data" array of the reply and saves each visit
	 * locally, so call it only while dbService is open. Parse errors are logged, and data keeps
	 * the rows parsed before the error.
	 */
	public void getJsonAddModel() throws JSONException {

		String param = "{'key':'" + Global.KEY + "','imei':'"
				+ Global.getImei() + "','customId':'" + custom_id + "'}";

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("param", param);
		submitResult = httpPostService.Post("service/visit/visitcontent",
				parameter);
		System.out.println("返回客户拜访记录 " + submitResult);

		try {
			// Rows from the server carry no local id; only the server id is set.
			data = new ArrayList<CustomVisitVO>();
			JSONArray dataObj = JsonUtils
					.getJSONArray("data", submitResult);

			for (int i = 0; i < dataObj.length(); i++) {
				CustomVisitVO visitVO = new CustomVisitVO();

				visitVO.setServerID(JsonUtils.getLong("id",
						(JSONObject) dataObj.get(i)));
				// The customer id comes from this screen rather than from the reply.
				visitVO.setCustomID(custom_id);
				visitVO.setContent(JsonUtils.getString("content",
						(JSONObject) dataObj.get(i)));
				visitVO.setCreateuser(JsonUtils.getString("terminalName",
						(JSONObject) dataObj.get(i)));
				visitVO.setCreatetime(JsonUtils.getString("time",
						(JSONObject) dataObj.get(i)));
				visitVO.setTerminalID(JsonUtils.getLong("terminalId",
						(JSONObject) dataObj.get(i)));
				visitVO.setTopImg(JsonUtils.getString("topImg",
						(JSONObject) dataObj.get(i)));

				data.add(visitVO);
				// Each visit is cached as soon as it is parsed, so a failure later in the array
				// still leaves the earlier visits saved.
				dbService.saveCustomVisit(visitVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the current display width and height, in pixels, on Global.
	 */
	private void setSize() {

		// 读取屏幕显示参数
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		Global.Resolution_Width = nowWidth;
		Global.Resolution_Height = nowHeigth;
	}
}
