/*
 * Shows a list of work log entries, taken either from the local database or from a server list
 * request, with a name search box that speech recognition can also fill. onCreate picks one of two
 * loader callbacks: asyncRefresh reads the local table and asks the server only when that table is
 * empty, while pullDownRefresh always asks the server and may first clear the local table. Both
 * callbacks fill the shared data field in onStart, then build a new adapter from it in onFinish.
 * getJsonAddModel is the server path both use; it replaces data and writes parsed rows to the
 * database only while is_dmiss is "Y".
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.adapter.WorkLogAdapter;
import com.briroro.waiqintong.plugin.jhyy.db.DBService;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志列表
 * 
 */
public class WorkLogListActivity extends BaseActivity {
	private Button back;
	private Button save;
	private EditText name_edit;

	HttpPostService httpPostService = null;
	private DBService db;
	private MyListView list;
	private WorkLogAdapter adapter;
	private List<WorkLogVO> data;
	private String submitResult;

	private ImageButton searchBtn;
	private ImageView speak_btn;

	ProgressDialog longDlg;
	/**
	 * Page number sent as pageNo; this screen only ever sets it to 1, so each request asks for the
	 * first page.
	 */
	private int page = 0;
	/**
	 * "Y" marks a pull-down refresh: pullDownRefresh clears the local table, getJsonAddModel saves
	 * each row, and onFinish knows no progress dialog was shown and resets it to "N".
	 */
	private String is_dmiss = "N";
	public static String is_refresh = "N";
	/**
	 * Matches the speech recognizer's reply in onActivityResult.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.biz_jh_work_log_list_view);
		setTitleBar(getString(R.string.title_back), "日志列表", "新增");

		this.initView();
		this.setListeners();
		db = new DBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		page = 1;
		// is_refresh is a static flag another screen can set to "Y" so that this screen reloads
		// from the server instead of showing the local copy. The reload puts it back to "N" once
		// it has read it, so the next launch reads local data again.
		if (is_refresh.equals("N")) {
			new AsyncDataLoader(asyncRefresh).execute(); // 查询本地数据
		} else {
			// 刷新列表数据
			new AsyncDataLoader(pullDownRefresh).execute();
		}
	}

	private void initView() {
		back = baseLayout.leftButton;
		save = baseLayout.rightButton;
		name_edit = (EditText) findViewById(R.id.name_edit);
		searchBtn = (ImageButton) this.findViewById(R.id.search_btn);
		speak_btn = (ImageView) findViewById(R.id.speak_btn);
		list = (MyListView) this.findViewById(R.id.custom_list);
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
		searchBtn.setOnClickListener(clickListener);
		speak_btn.setOnClickListener(clickListener);
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down reloads from page 1 and sets is_dmiss so the local copy is replaced
				// by the server rows.
				page = 1;
				is_dmiss = "Y";
				new AsyncDataLoader(pullDownRefresh).execute();
			}
		});

	}

	/**
	 * Runs for pull-down, the search button, and onCreate when is_refresh is "Y"; onPrepare is
	 * empty because the search button shows its own dialog before executing.
	 */
	private AsyncDataLoader.Callback pullDownRefresh = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {

		}

		@Override
		public void onStart() {
			try {
				db.open();
				// The table is cleared before the fetch, so if the request then fails the local
				// copy stays empty.
				if (is_dmiss.equals("Y") || is_refresh.equals("Y")) {
					db.delWorkLog();
				}
				// Cleared before the fetch, so a failed request still leaves the flag at "N".
				is_refresh = "N";
				getJsonAddModel();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The fetch sits between open and close because getJsonAddModel may call
				// saveWorkLog, which needs the database open.
				db.close();
			}
		}

		@Override
		public void onFinish() {
			// "N" here also covers the search button, which did show a dialog that must be
			// dismissed.
			if (is_dmiss.equals("N")) {
				// 从 onCreate 直接刷新时没有显示进度框
				if (longDlg != null) {
					longDlg.dismiss();
				}
			} else {
				is_dmiss = "N";
			}
			// If the request throws before data is reassigned, the adapter gets the previous list,
			// or null if nothing was loaded yet.
			adapter = new WorkLogAdapter(WorkLogListActivity.this,
					R.layout.biz_jh_work_log_list_view, data);
			list.setAdapter(adapter);
			list.onRefreshComplete();
		}
	};

	/**
	 * Used only from onCreate when is_refresh is "N"; onPrepare shows a cancelable dialog that
	 * onFinish dismisses.
	 */
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			longDlg = ProgressDialog.show(WorkLogListActivity.this, "",
					"正在加载日志列表，请稍等 …", true, true);
		}

		@Override
		public void onStart() {
			try {
				db.open();
				Cursor c;
				WorkLogVO vo;
				// 本地没有数据时从服务器端获取
				c = db.findWorkLogList();// 查询本地数据
				data = new ArrayList<WorkLogVO>();
				// The first moveToNext lands on row 0 and the do-while reads it before advancing,
				// so a 3-row cursor reads rows 0, 1, 2 and stops when the fourth moveToNext
				// returns false. Columns are read by fixed position; 0, 4, 8, 22 and 24 are not
				// read.
				if (c.moveToNext()) {
					if (c.getCount() > 0) {
						do {
							vo = new WorkLogVO();
							vo.setServiceId(c.getLong(1));
							vo.setType(c.getString(2));
							vo.setName(c.getString(3));
							vo.setCreatetime(c.getString(5));
							vo.setFocuslevel(c.getString(6));
							vo.setCollaborative(c.getString(7));
							vo.setSpecification(c.getString(9));
							vo.setGoods(c.getString(10));
							vo.setChannel(c.getString(11));
							vo.setStock(c.getInt(12));
							vo.setInventory(c.getInt(13));
							vo.setDispaly(c.getString(14));
							vo.setSurface(c.getString(15));
							vo.setLayout(c.getString(16));
							vo.setPurchasePrice(c.getDouble(17));
							vo.setPrice(c.getDouble(18));
							vo.setNumber(c.getString(19));
							vo.setOther(c.getString(20));
							vo.setJpms(c.getString(21));
							vo.setStorename(c.getString(23));
							vo.setImgPath(c.getString(25));
							data.add(vo);
						} while (c.moveToNext());
					}
				} else if (!c.moveToNext()) {
					getJsonAddModel();
				}
				// 关闭游标
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.close();
			}
		}

		@Override
		public void onFinish() {
			longDlg.dismiss();
			// Covers both a null list and an empty one.
			if (data == null || data.size() == 0) {
				BriroroToast.show(WorkLogListActivity.this, "查询不到相关数据");
			}
			adapter = new WorkLogAdapter(WorkLogListActivity.this,
					R.layout.biz_jh_work_log_list_view, data);
			list.setAdapter(adapter);
			list.onRefreshComplete();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				WorkLogListActivity.this.finish();
				break;
			case R.id.titleSave:
				Windows.getInstance().goWorkLogAddBaseActivity(
						WorkLogListActivity.this);
				break;
			case R.id.search_btn:
				// is_dmiss stays "N", so the search does not clear the table unless is_refresh is
				// "Y"; the server filters by the name_edit text.
				longDlg = ProgressDialog.show(WorkLogListActivity.this, "",
						"正在加载日志列表，请稍等 …", true, true);
				new AsyncDataLoader(pullDownRefresh).execute();
				break;
			case R.id.speak_btn:
				speakContent();
				break;
			}
		}
	};

	/**
	 * Builds a single-quoted JSON-like string by concatenation, e.g. page 1 and name "abc" give
	 * pageNo '1' and name 'abc', sends it as the "param" form field, then maps each object in
	 * data.result to a WorkLogVO. Errors are caught and printed here, so callers never see the
	 * declared exception.
	 */
	public void getJsonAddModel() throws JSONException {
		try {
			TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = mTm.getDeviceId();
			String param = "{'imei':'" + imei + "','pageNo':'" + page
					+ "','key':'" + Global.KEY + "','name':'"
					+ name_edit.getText().toString() + "'}";
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);
			submitResult = httpPostService.Post(
					"bizjh/bizjhworkdiary/list", parameter);
			System.out.println("返回日志列表 " + submitResult);
			// data is replaced only after the post returns; a parse error part-way leaves data
			// with the rows parsed so far.
			data = new ArrayList<WorkLogVO>();
			JSONArray list = JsonUtils.getJSONArray(
					"result",
					JsonUtils.getJSONObject("data", submitResult).toString());
			for (int i = 0; i < list.length(); i++) {
				WorkLogVO vo = new WorkLogVO();
				// Some JSON keys differ from the setters: "display" goes to setDispaly,
				// "competingGoods" to setGoods, "filerpath" to setImgPath.
				vo.setSurface(JsonUtils.getString("surface",
						(JSONObject) list.get(i)));
				vo.setOther(JsonUtils.getString("other",
						(JSONObject) list.get(i)));
				vo.setCollaborative(JsonUtils.getString("collaborative",
						(JSONObject) list.get(i)));
				vo.setNumber(JsonUtils.getString("number",
						(JSONObject) list.get(i)));
				vo.setDispaly(JsonUtils.getString("display",
						(JSONObject) list.get(i)));
				vo.setType(JsonUtils.getString("type", (JSONObject) list.get(i)));
				vo.setFocuslevel(JsonUtils.getString("focuslevel",
						(JSONObject) list.get(i)));
				vo.setServiceId(JsonUtils.getLong("id", (JSONObject) list.get(i)));
				vo.setJpms(JsonUtils.getString("jpms", (JSONObject) list.get(i)));
				// Numeric fields use JsonUtils overloads that take the object's JSON text instead
				// of the JSONObject.
				vo.setStock(JsonUtils.getInt("stock", list.get(i).toString()));
				vo.setPrice(JsonUtils.getDouble("price", list.get(i).toString()));
				vo.setInventory(JsonUtils.getInt("inventory", list.get(i)
						.toString()));
				vo.setLayout(JsonUtils.getString("layout",
						(JSONObject) list.get(i)));
				vo.setName(JsonUtils.getString("name", (JSONObject) list.get(i)));
				vo.setChannel(JsonUtils.getString("channel",
						(JSONObject) list.get(i)));
				vo.setPurchasePrice(JsonUtils.getDouble("purchasePrice", list
						.get(i).toString()));
				vo.setStorename(JsonUtils.getString("storename",
						(JSONObject) list.get(i)));
				vo.setCreatetime(JsonUtils.getString("createTime",
						(JSONObject) list.get(i)));
				vo.setGoods(JsonUtils.getString("competingGoods",
						(JSONObject) list.get(i)));
				vo.setSpecification(JsonUtils.getString("specification",
						(JSONObject) list.get(i)));
				vo.setImgPath(JsonUtils.getString("filerpath",
						(JSONObject) list.get(i)));
				data.add(vo);
				// Rows are stored only on a pull-down; both callers open the database before
				// calling this method.
				if (is_dmiss.equals("Y")) {
					db.saveWorkLog(vo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 识别语音
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled recognizer, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case VOICE_RECOGNITION_REQUEST_CODE:
				// Takes the first candidate and appends it with no separator, so existing "store"
				// plus recognized "log" becomes "storelog".
				String content = data.getStringArrayListExtra(
						RecognizerIntent.EXTRA_RESULTS).get(0).toString();
				if (!TextUtils.isEmpty(content)) {
					String oldContent = name_edit.getText().toString();
					name_edit.setText(oldContent + content);
				} else
					Toast.makeText(this, "识别不成功，请确保无其他杂音及标准普通话后重新尝试！",
							2).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts recognition only if some installed activity handles ACTION_RECOGNIZE_SPEECH;
	 * otherwise it shows a toast and returns. The spoken text comes back through onActivityResult
	 * under VOICE_RECOGNITION_REQUEST_CODE.
	 */
	public void speakContent() {
		// 检测是否已经安装了语音组件(voice)，如果已经安装则进行下一步操作，否则退出并提示未安装组件
		PackageManager pm = this.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} else
			// 如果没有安装，则提示用户未找到组件
			Toast.makeText(this, "未找到语音识别组件，请安装VOICE组件再重新尝试！",
					2).show();

	}

}
