/*
 * Lets the user edit an existing client, received as a serialized ClientsVO in the "clients"
 * extra. The user may refresh the client's location through BaiduMapTools, and the edited record
 * is saved to the server and then to the local database. onCreate fills the form from that object,
 * and initView asks whether to locate first. If the user agrees, the location callback sends a
 * package-scoped "fresh_page" broadcast carrying this instance's token, and the receiver then
 * starts the same upload that the save button starts after validation. The upload callback shows a
 * loading overlay, posts the form as one quoted JSON-like string, then checks the reply, updates
 * the local record and closes the page on success.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.briroro.waiqintong.db.DBService;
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
import java.util.UUID;

import org.json.JSONObject;

/**
 * 编辑客户资料
 */
public class EditClientsActivity extends BaseActivity {

	private EditText clients_name_edit;
	private EditText telphone_edit;
	private EditText faxphone_edit;
	private EditText websit_edit;
	private EditText email_edit;
	private Button back;
	private Button create;
	/**
	 * The client's server id, copied from the incoming VO and sent as "id" so the server knows
	 * which record to update.
	 */
	private Long clientId;

	// 定位得到的相关参数
	private String getAddress = "";
	private String getX = "";
	private String getY = "";
	private int GpsStatus = 0;

	private LinearLayout view;
	private LinearLayout playout;
	private ImageView addressView;
	private TextView address_text;
	private ProgressBar pg;
	/**
	 * Both handlers are created on the main thread in initView. Messages posted from the location
	 * callback therefore update the views on the UI thread.
	 */
	private Handler myHandler;
	private Handler pgHandler;

	private String submitResult;
	private BaiduMapTools bmt;

	private ClientsVO vo;
	private HttpPostService httpPostService;
	private DBService dbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		setSize();
		setView(R.layout.clients_edit_view);
		// The extras bundle and its "clients" entry must be present, because setClientsData reads
		// vo right after this.
		vo = (ClientsVO) getIntent().getExtras().getSerializable("clients");
		setTitleBar(getString(R.string.title_back),
				getString(R.string.editclient_title),
				getString(R.string.title_save));
		initView();
		setListeners();
		setClientsData();

		// The locate dialog shown from initView calls dingWei only when the user taps it, which
		// happens after onCreate has created bmt here.
		bmt = new BaiduMapTools(callback);
		bmt.init(getApplicationContext());
		dbService = new DBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);

	}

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

		// Widths are fractions of the screen width that setSize stored; setSize must therefore run
		// before initView, as onCreate does.
		clients_name_edit.setWidth(Global.Resolution_Width / 2);
		telphone_edit.setWidth(Global.Resolution_Width / 2);
		faxphone_edit.setWidth(Global.Resolution_Width / 2);
		websit_edit.setWidth(Global.Resolution_Width / 2);
		email_edit.setWidth(Global.Resolution_Width / 2);
		address_text.setWidth(Global.Resolution_Width / 3);

		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				address_text.setText(getAddress);
			}

		};

		// Hides the spinner and shows the address button again for any message. Only message 2
		// with no address received also writes the failure text.
		pgHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				pg.setVisibility(View.GONE);
				addressView.setVisibility(View.VISIBLE);

				if (msg.what == 2) {
					if (TextUtils.isEmpty(getAddress)) {
						address_text.setText(getString(R.string.local_fail));
					}
				}

			}

		};
		// Asks on opening whether to locate the client now. OK runs startDingWeiListener, which
		// also marks the result for automatic submission; Cancel leaves the form as it is.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.wenxintishi))
				.setMessage(getString(R.string.local_for_client))
				.setPositiveButton(R.string.ok, startDingWeiListener)
				.setNegativeButton(R.string.cancel, null).create().show();

	}

	/**
	 * Random for each activity instance. The receiver ignores "fresh_page" broadcasts that lack
	 * this exact token, so another instance's broadcast does not start an upload here.
	 */
	private final String freshToken = UUID.randomUUID().toString();

	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("fresh_page".equals(action)
					&& freshToken.equals(intent.getStringExtra("token"))) {
				// Only the value 1 is handled; a missing extra reads as -1 and does nothing.
				int index = intent.getIntExtra("name", -1);
				switch (index) {
				case 1:
					// 定位完成后提交客户资料
					new AsyncDataLoader(asyncCallback).execute();
					break;
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("-----进入消息组,注册广播");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");
		registerReceiver(freshReceiver, myIntentFilter);
	}

	/**
	 * 用传入的客户资料填充表单
	 */
	private void setClientsData() {
		clients_name_edit = (EditText) findViewById(R.id.clients_name_edit);
		telphone_edit = (EditText) findViewById(R.id.telphone_edit);
		faxphone_edit = (EditText) findViewById(R.id.faxphone_edit);
		websit_edit = (EditText) findViewById(R.id.websit_edit);
		email_edit = (EditText) findViewById(R.id.email_edit);
		address_text = (TextView) findViewById(R.id.address_text);

		// Each field is filled only when the stored value is non-empty; otherwise it keeps the
		// layout's default text.
		if (!TextUtils.isEmpty(vo.getName())) {
			clients_name_edit.setText(vo.getName());
		}

		if (!TextUtils.isEmpty(vo.getTelphone())) {
			telphone_edit.setText(vo.getTelphone());
		}

		if (!TextUtils.isEmpty(vo.getFixedTelephone())) {
			faxphone_edit.setText(vo.getFixedTelephone());
		}

		if (!TextUtils.isEmpty(vo.getWebsite())) {
			websit_edit.setText(vo.getWebsite());
		}

		if (!TextUtils.isEmpty(vo.getEmail())) {
			email_edit.setText(vo.getEmail());
		}

		if (!TextUtils.isEmpty(vo.getAddress())) {
			address_text.setText(vo.getAddress());
		}

		clientId = vo.getServerId();

	}

	@Override
	protected void onDestroy() {
		// 撤销广播
		unregisterReceiver(freshReceiver);
		super.onDestroy();
		// 卸载百度地图
		if (bmt != null) {
			bmt.destory();
		}

	}

	// set listener
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		addressView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.address_btn:
				dingWei();
				break;
			case R.id.titleSave:
				saveLinkman();
				break;
			case R.id.titleBack:
				backActivity();
				break;
			}
		}
	};

	DialogInterface.OnClickListener openGpsListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Windows.openGPS(EditClientsActivity.this);
		}
	};

	DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Set only by OK on the startup dialog and never reset. From then on, every location result,
	 * including ones from later taps on the address button, broadcasts and starts an upload.
	 */
	private boolean changeIndex = false;

	DialogInterface.OnClickListener startDingWeiListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			changeIndex = true;
			dingWei();
		}
	};

	/**
	 * 返回前确认是否放弃编辑
	 */
	private void backActivity() {
		// The confirmation appears only when the name field has text; an empty name closes the
		// page at once.
		if (clients_name_edit.getText().toString().length() > 0) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.attention))
					.setMessage(getString(R.string.giveup_action))
					.setPositiveButton(R.string.ok, backListener)
					.setNegativeButton(R.string.cancel, null).create().show();

		} else {
			finish();
		}
	}

	/**
	 * 保存联系人
	 */
	private void saveLinkman() {
		String content = clients_name_edit.getText().toString();
		// The name must pass Validate's length check with bounds 2000 and 1 and then checkCrux.
		// The upload starts only if both pass.
		boolean lengFlg = Validate.getInstance().checkLength(content, 2000, 1,
				this);
		if (lengFlg) {
			boolean cruxFlg = Validate.getInstance().checkCrux(content, this);
			if (cruxFlg) {
				new AsyncDataLoader(asyncCallback).execute();
			}
		}
	}


	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(EditClientsActivity.this,
					playout, view, getString(R.string.saving_client));
		}

		@Override
		public void onStart() {
			try {
				// getX holds the longitude and getY the latitude; both are empty strings when no
				// location has been received.
				String param = "{'key':'" + Global.KEY + "','imei':'"
						+ Global.getImei() + "','name':'"
						+ JsonUtils.escape(clients_name_edit.getText().toString())
						+ "','telphone':'" + JsonUtils.escape(telphone_edit.getText().toString())
						+ "','faxphone':'" + JsonUtils.escape(faxphone_edit.getText().toString())
						+ "','uri':'" + JsonUtils.escape(websit_edit.getText().toString())
						+ "','lat':'" + getY + "','lng':'" + getX
						+ "','email':'" + JsonUtils.escape(email_edit.getText().toString())
						+ "','address':'" + JsonUtils.escape(address_text.getText().toString())
						+ "','id':'" + String.valueOf(clientId) + "'}";
				// The whole string goes into a single "param" form field for the updateCustom
				// endpoint. User-entered text passes through JsonUtils.escape, while the key,
				// imei, coordinates and id are inserted unchanged.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("param", param);
				// If Post throws, the exception is caught here and submitResult keeps its previous
				// value, which onFinish then checks.
				submitResult = httpPostService.Post(
						"service/custom/updateCustom", map);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(playout, view);
			// Opened before the try and closed in finally, so the database is closed whether the
			// check fails, succeeds or throws.
			dbService.open();
			try {
				boolean flg = Validate.getInstance().checkResult(submitResult,
						EditClientsActivity.this);
				if (flg) {
					// On success, the reply's data object supplies the customId and namePinyin
					// stored on the local row.
					JSONObject dataObj = JsonUtils.getJSONObject("data",
							submitResult);
					Long customId = JsonUtils.getLong("customId", dataObj);
					String namePinyin = JsonUtils.getString("namePinyin",
							dataObj);
					// A new local object that shadows the vo field. The located coordinates are
					// sent to the server but not set on this local record, and createtime is the
					// device's current time in the pattern yyyy-MM-dd HH:mm:ss.
					ClientsVO vo = new ClientsVO();
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					vo.setName(clients_name_edit.getText().toString());
					vo.setFixedTelephone(faxphone_edit.getText().toString());
					vo.setWebsite(websit_edit.getText().toString());
					vo.setAddress(address_text.getText().toString());
					vo.setEmail(email_edit.getText().toString());
					vo.setCreatetime(sf.format(new Date()));
					vo.setNamePy(namePinyin);
					vo.setTelphone(telphone_edit.getText().toString());
					vo.setServerId(customId);
					dbService.updateClients(vo);
					// The page closes only after a successful reply; otherwise the form stays open
					// for another try.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbService.close();
			}
		}
	};

	/** 开始进行定位 **/
	public void dingWei() {
		// Location results arrive asynchronously through callback, which pauses locating after
		// each result.
		bmt.beginLocal();
	}

	MapCallback callback = new MapCallback() {
		@Override
		public void result(BDLocation locData) {
			// 停止地图定位
			bmt.pause();
			GpsStatus = 2;
			// A null location sends no message, so the spinner, address text and coordinates stay
			// as they were.
			if (locData != null) {
				try {
					getX = String.valueOf(locData.getLongitude());
					getY = String.valueOf(locData.getLatitude());
					getAddress = locData.getAddrStr();
					// Message 1 goes to both handlers: one shows the new address, the other hides
					// the spinner and restores the button.
					myHandler.sendEmptyMessage(1);
					pgHandler.sendEmptyMessage(1);
					// Only when the startup dialog was accepted is the broadcast sent, limited to
					// this package and tagged with freshToken, so that this instance's receiver
					// starts the upload.
					if (changeIndex) {
						Intent mIntent = new Intent("fresh_page");
						mIntent.setPackage(getPackageName());
						mIntent.putExtra("name", 1);
						mIntent.putExtra("token", freshToken);
						sendBroadcast(mIntent);
					}
				} catch (Exception e) {
					// Message 3 restores the button without writing failure text; the toast tells
					// the user to check the connection.
					pgHandler.sendEmptyMessage(3);
					BriroroToast.show(EditClientsActivity.this,
							getString(R.string.local_fail_check_connect));
				}
			}
		}
	};

	/**
	 * setSize 记录当前屏幕的尺寸
	 */
	private void setSize() {
		// Stores the screen size in pixels in Global for initView. For example, a 1080-pixel-wide
		// screen gives edit fields 540 pixels wide and an address text 360 pixels wide.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		Global.Resolution_Width = nowWidth;
		Global.Resolution_Height = nowHeigth;
	}

}
