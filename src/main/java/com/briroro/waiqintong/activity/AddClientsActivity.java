/*
 * Collects a new client's name, phones, website and email, prefills them from intent extras when
 * present, and starts a Baidu location fix as the screen opens. The MapCallback stores longitude,
 * latitude and address in fields, then posts to two Handlers that update the address label and
 * swap the spinner for the relocate button on the main thread. Saving goes ahead only after the
 * name passes the length and keyword checks and a longitude exists. An AsyncDataLoader then posts
 * the fields as one JSON param to the server, and on a successful reply stores a ClientsVO with
 * the returned server id and pinyin locally before closing.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.baidu.BaiduMapTools;
import com.briroro.waiqintong.baidu.MapCallback;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ClientsVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加客户信息
 * 
 */
public class AddClientsActivity extends BaseActivity {
	/* 返回按钮和新建按钮 */
	private Button back, create;
	private LinearLayout view, playout;
	/* 客户名称，电话，传真，公司网址，邮箱 */
	private EditText clients_name_edit, telphone_edit, faxphone_edit,
			websit_edit, email_edit;
	/* 获取经度和纬度 */
	private String getX = "", getY = "";
	private TextView address_text;
	private BaiduMapTools bmt;
	/* 百度地图获取到的地址 */
	private String getAddress;
	private CustomDBService dbService;
	/* 提交后台后，返回的结果 */
	private String submitResult;
	private HttpPostService httpPostService;
	ProgressDialog longDlg;

	/* 定位状态 */
	private int GpsStatus = 0;
	private ProgressBar pg;

	private ImageView addressView;

	private Handler myHandler;
	private Handler pgHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		// setSize runs before setView and initView, so Global.Resolution_Width already holds this
		// screen's width when initView sizes the edit fields from it.
		setSize();
		setView(R.layout.clients_add_view);
		setTitleBar(getString(R.string.title_back),
				getString(R.string.addclients_title), getString(R.string.title_save));
		initView();
		setListeners();
		dbService = new CustomDBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,
				AddClientsActivity.this);
		// callback is a field initializer, so it is already non-null here; the location results
		// reach this screen only through it.
		bmt = new BaiduMapTools(callback);
		bmt.init(this.getApplicationContext());
		// Extras are optional; when present they prefill the form, and a missing key gives null,
		// which TextView.setText shows as empty text.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			clients_name_edit.setText(b.getString("name"));
			telphone_edit.setText(b.getString("mobile"));
			faxphone_edit.setText(b.getString("tel"));
			websit_edit.setText(b.getString("website"));
			email_edit.setText(b.getString("email"));
		}
		// Location starts automatically on open; the outcome arrives later through callback, and
		// the address button can restart it.
		dingWei();
	}

	/**
	 * 初始化元素控件
	 */
	private void initView() {
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		playout = (LinearLayout) findViewById(R.id.clients_playout);
		view = (LinearLayout) findViewById(R.id.clients_add_layout);
		clients_name_edit = (EditText) findViewById(R.id.clients_name_edit);
		telphone_edit = (EditText) findViewById(R.id.telphone_edit);
		faxphone_edit = (EditText) findViewById(R.id.faxphone_edit);
		websit_edit = (EditText) findViewById(R.id.websit_edit);
		email_edit = (EditText) findViewById(R.id.email_edit);
		address_text = (TextView) findViewById(R.id.address_text);
		addressView = (ImageView) findViewById(R.id.address_btn);
		pg = (ProgressBar) findViewById(R.id.pg);

		// Edit fields take half the screen width in pixels and the address label a third, so a 720
		// px wide screen gives 360 and 240.
		clients_name_edit.setWidth(Global.Resolution_Width / 2);
		telphone_edit.setWidth(Global.Resolution_Width / 2);
		faxphone_edit.setWidth(Global.Resolution_Width / 2);
		websit_edit.setWidth(Global.Resolution_Width / 2);
		email_edit.setWidth(Global.Resolution_Width / 2);
		address_text.setWidth(Global.Resolution_Width / 3);
		// Both Handlers are created on the main thread, so their handleMessage runs there no
		// matter which thread posts to them.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				address_text.setText(getAddress);
			}

		};

		// Any message hides the spinner and shows the relocate button; only what == 2 with an
		// empty address also writes the location failure text into the label.
		pgHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				pg.setVisibility(View.GONE);
				addressView.setVisibility(View.VISIBLE);
				if (msg.what == 2 && TextUtils.isEmpty(getAddress)) {
					address_text.setText(getString(R.string.local_fail));
				}
			}

		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is always destroyed when the screen ends.
		if (bmt != null) {
			bmt.destory();
		}

	}

	/**
	 * 绑定事件
	 */
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		addressView.setOnClickListener(clickListener);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.titleBack:
					backActivity();
					break;

				case R.id.titleSave:
					saveLinkman();
					break;

				case R.id.address_btn:
					bmt.beginLocal();
					break;
			}
		}
	};

	/**
	 * 点击返回的时候，判定用户是否有编辑
	 */
	private void backActivity() {
		// With a location, leaving asks for confirmation only if a name was typed and otherwise
		// closes at once; without a location it always asks before leaving, and confirming calls
		// finish through backListener.
		if (!TextUtils.isEmpty(getX)) {
			// 如果用户输入了客户名称，提醒他是否确定放弃新建
			if (clients_name_edit.getText().toString().length() > 0) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.attention))
						.setMessage(getString(R.string.giveup_action))
						.setPositiveButton(R.string.ok, backListener)
						.setNegativeButton(R.string.cancel, null).create()
						.show();
			} else {
				finish();
			}
		} else {// 没有获取到当前位置，提醒用户是否放弃刚才的定位
			new AlertDialog.Builder(this).setTitle(getString(R.string.attention))
					.setMessage(getString(R.string.giveip_location))
					.setPositiveButton(R.string.ok, backListener)
					.setNegativeButton(R.string.cancel, null).create().show();
		}

	}

	/**
	 * 打开GPS设置
	 */
	DialogInterface.OnClickListener openGpsListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Windows.openGPS(AddClientsActivity.this);
		}
	};
	/**
	 * 放弃操作，返回上层
	 */
	DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * 保存客户信息
	 */
	private void saveLinkman() {
		String content = clients_name_edit.getText().toString();
		// The name must pass checkLength with the bounds 2000 and 1, then checkCrux. Only after
		// both is the location checked, so a missing fix shows a relocate toast instead of sending
		// anything.
		boolean lengFlg = Validate.getInstance().checkLength(content, 2000, 1,
				this);
		if (lengFlg) {
			boolean cruxFlg = Validate.getInstance().checkCrux(content, this);
			if (cruxFlg) {
				if (!TextUtils.isEmpty(getX)) {
					new AsyncDataLoader(asyncCallback).execute();
				} else {
					BriroroToast.show(AddClientsActivity.this,
							getString(R.string.local_fail_relocal));
				}
			}
		}
	}

	/**
	 * 异步加载数据事件
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// 显示正在加载的动画
			Briroro.getInstance().addLoadingWin(AddClientsActivity.this,
					playout, view, getString(R.string.account_saving));

		}

		// Any exception here, including a failed post, is only printed and leaves submitResult at
		// its previous value (null on the first try), which onFinish then checks.
		@Override
		public void onStart() {
			try {
				// 用JSONObject拼装参数，输入内容会被正确转义
				JSONObject paramObj = new JSONObject();
				paramObj.put("key", String.valueOf(Global.KEY));
				paramObj.put("imei", String.valueOf(Global.getImei()));
				paramObj.put("name", clients_name_edit.getText().toString());
				paramObj.put("telphone", telphone_edit.getText().toString());
				paramObj.put("faxphone", faxphone_edit.getText().toString());
				paramObj.put("uri", websit_edit.getText().toString());
				// Longitude and latitude are sent as the decimal strings stored by callback, not
				// as numbers.
				paramObj.put("lng", getX);
				paramObj.put("lat", getY);
				paramObj.put("email", email_edit.getText().toString());
				paramObj.put("address", address_text.getText().toString());
				String param = paramObj.toString();

				HashMap<String, String> parameter = new HashMap<String, String>();
				// The whole JSON text travels in a single form field named param.
				parameter.put("param", param);
				// 提交后台并返回结果
				submitResult = httpPostService.Post(
						"service/custom/saveCustom", parameter);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			// The loading overlay is removed before the result check, so it disappears on failure
			// as well.
			Briroro.getInstance().removeLoadingWin(playout, view);
			// The database is opened here and closed in finally, so it is closed even if parsing
			// or saving throws.
			AddClientsActivity.this.dbService.open();
			try {
				if (Validate.getInstance().checkResult(submitResult,
						AddClientsActivity.this)) {

					// A successful reply carries an object under data, from which customId becomes
					// the local row's server id and namePinyin its pinyin name.
					JSONObject dataObj = JsonUtils.getJSONObject("data",
							submitResult);
					Long customId = JsonUtils.getLong("customId", dataObj);
					String namePinyin = JsonUtils.getString("namePinyin",
							dataObj);
					ClientsVO vo = new ClientsVO();
					// Creation time is the local device time as year-month-day hour:minute:second
					// in the default time zone.
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					vo.setName(clients_name_edit.getText().toString());
					// faxphone_edit fills FixedTelephone and telphone_edit fills Telphone,
					// matching the faxphone and telphone fields sent to the server.
					vo.setFixedTelephone(faxphone_edit.getText().toString());
					vo.setWebsite(websit_edit.getText().toString());
					vo.setAddress(address_text.getText().toString());
					vo.setEmail(email_edit.getText().toString());
					vo.setCreatetime(sf.format(new Date()));
					vo.setNamePy(namePinyin);
					vo.setTelphone(telphone_edit.getText().toString());
					vo.setServerId(customId);
					vo.setAreaId(Settings.getAreaId());
					AddClientsActivity.this.dbService.saveClients(vo);
					// 添加完成后关闭当前界面
					AddClientsActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AddClientsActivity.this.dbService.close();
			}
		}

	};

	/**
	 * 开始百度地图定位
	 */
	public void dingWei() {
		bmt.beginLocal();
	}

	MapCallback callback = new MapCallback() {
		// Pauses bmt on the first result. A fix stores the coordinates and address and posts 1 to
		// both handlers, so the label and button update; a null result posts 3, which only
		// restores the button, and shows a connection toast.
		@Override
		public void result(BDLocation locData) {
			bmt.pause();
			GpsStatus = 2;
			if (locData != null) {
				getX = String.valueOf(locData.getLongitude());
				getY = String.valueOf(locData.getLatitude());
				getAddress = locData.getAddrStr();
				myHandler.sendEmptyMessage(1);
				pgHandler.sendEmptyMessage(1);
			} else {
				pgHandler.sendEmptyMessage(3);
				BriroroToast.show(AddClientsActivity.this,
						getString(R.string.local_fail_check_connect));
			}
		}

	};

	/**
	 * 获取手机分辨率
	 */
	private void setSize() {
		// Writes the display's pixel size into shared Global fields, which initView in this and
		// the contact screen read to size their fields.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		Global.Resolution_Width = nowWidth;
		Global.Resolution_Height = nowHeigth;
	}
}
