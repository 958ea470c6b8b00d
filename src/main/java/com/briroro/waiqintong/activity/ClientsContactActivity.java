/*
 * Shows one client's details and its contact list, with actions to add a contact, open the visit
 * history, edit the client or delete it. The client arrives as the serializable extra "clients".
 * onResume reloads it from the local database by server id, repaints the header fields and reloads
 * the contact list in the background. A "fresh_page" broadcast with name 1, received only between
 * onStart and onStop, triggers another list reload. Deleting asks for confirmation and posts a
 * delete request; only when the validator accepts the reply does it remove the local row and close
 * the screen. The vo field is shared by all these paths and supplies the server id each one uses.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.ClientsContactAdpter;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ClientsContactVO;
import com.briroro.waiqintong.vo.ClientsVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功 能 说 明: 获取联系人列表
 * 
 */
public class ClientsContactActivity extends BaseActivity {

	private Button back, create;
	private ImageButton edit, del,visit;
	private ListView listView;
	private ClientsContactAdpter adapter;
	/**
	 * Rebuilt by each background list load and wrapped in a new adapter in onFinish.
	 */
	private List<ClientsContactVO> data;
	/**
	 * Used only for contact queries; every open is paired with a close in a finally block.
	 */
	private CustomDBService customDb;
	/**
	 * The client being shown; onResume replaces it with the row read from the local database.
	 */
	private ClientsVO vo;
	private TextView clients_name, clients_email, clients_websit,
			clients_faxtel, clients_telphone, clients_address;
	/**
	 * Delete response, written in the delete loader's onStart and read in its onFinish.
	 */
	private String submitResult;
	private HttpPostService httpPostService = null; // 提交请求
	/**
	 * Used for the client lookup in onResume and the local delete after a confirmed server delete.
	 */
	private DBService dbService;
	private LinearLayout upateplayout, upateslayout;
	/**
	 * Copy of vo's server id taken in setClientsData and used to open the visit history.
	 */
	private Long customID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		// Stores the screen size in the Global resolution fields before the layout is built.
		setSize();
		Bundle bundle = ClientsContactActivity.this.getIntent().getExtras();
		// The intent must carry extras with a "clients" value; vo is dereferenced right after, in
		// initView.
		vo = (ClientsVO) bundle.getSerializable("clients");
		setView(R.layout.clients_details);
		setTitleBar(getString(R.string.title_back), getString(R.string.clientscontact_title),
				getString(R.string.title_add));
		dbService = new DBService(this);
		customDb = new CustomDBService(this);
		initView();
		setListeners();
	}
	
	public void onStart() {
		super.onStart();
		System.out.println("-----进入消息组,注册广播");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");
		// Registered here and unregistered in onStop, so reloads are triggered only while the
		// screen is visible. The two calls must stay paired, because Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		registerReceiver(freshReceiver, myIntentFilter);

	};

	protected void onStop() {
		super.onStop();
		unregisterReceiver(freshReceiver);
	};
	protected void onResume() {
		super.onResume();
		try {
			dbService.open();
			// Column indexes 1 to 9 must match the column order of findClientsById. If several
			// rows match, the loop leaves vo holding the last one.
			Cursor c = dbService.findClientsById(vo.getServerId());
			// moveToNext positions the cursor on the first row, and the do-while reads that row
			// before it advances.
			if (c.moveToNext() && c.getCount() > 0) {
				do {
					ClientsVO clients = new ClientsVO();
					clients.setName(c.getString(1));
					clients.setFixedTelephone(c.getString(2));
					clients.setWebsite(c.getString(3));
					clients.setAddress(c.getString(4));
					clients.setEmail(c.getString(5));
					clients.setCreatetime(c.getString(6));
					clients.setNamePy(c.getString(7));
					clients.setTelphone(c.getString(8));
					clients.setServerId(c.getLong(9));
					vo = clients;
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbService.close();
		}
		// Runs on every resume, so data changed in the local database while another screen was
		// open shows up on return.
		setClientsData();
		new AsyncDataLoader(getcontactsasyncCallback).execute();
	}
	
	/** **************************************广播开始********************************** */
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("fresh_page")) {
				// Only name 1 reloads the list; any other value, including the default of -1, is
				// ignored.
				final int name = intent.getIntExtra("name", -1);
				switch (name) {
				case 1:
					// 获取联系人详细信息列表
					new AsyncDataLoader(getcontactsasyncCallback).execute();
					break;
				}
			}
		}
	};


	private AsyncDataLoader.Callback getcontactsasyncCallback = new AsyncDataLoader.Callback() {
		// No loading indicator is shown for the list load.
		public void onPrepare() { };

		public void onStart() {
			Cursor c = null;
			try {
				customDb.open();
				// Columns 0 to 7 map to id, name, mobile, office phone, email, remarks, client id
				// and server id.
				c = customDb.findClientsContactList(vo.getServerId());
				data = new ArrayList<ClientsContactVO>();
				if (c.moveToNext() && c.getCount() > 0) {
					do {
						ClientsContactVO contact = new ClientsContactVO();
						contact.setId(c.getLong(0));
						contact.setContactName(c.getString(1));
						contact.setPhoneNumber(c.getString(2));
						contact.setOfficePhone(c.getString(3));
						contact.setEmail(c.getString(4));
						contact.setRemarks(c.getString(5));
						contact.setClientsId(c.getLong(6));
						contact.setServerId(c.getLong(7));
						data.add(contact);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The early return ends onStart only; the finally block still closes the cursor
				// and the database.
				return;
			} finally {
				if (c != null) {
					c.close();
				}
				customDb.close();
			}

		};

		public void onFinish() {
			// A new adapter is built from data on every load instead of the old one being updated.
			adapter = new ClientsContactAdpter(ClientsContactActivity.this,
					R.layout.clients_details, data);
			listView.setAdapter(adapter);

		};
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				ClientsContactActivity.this.finish();
				break;
			case R.id.titleSave:
				// The add-contact screen receives the client's server id so the new contact is
				// attached to this client.
				Windows.getInstance().goAddContactActivity(ClientsContactActivity.this,vo.getServerId());
				break;
				//查看拜访单
			case R.id.custom_visit_list:
				Windows.getInstance().goVisitHistoryActivity(ClientsContactActivity.this, customID);
				break;
				// 跳去修改客户信息界面
			case R.id.custom_edit:
				Windows.getInstance().goEditClientsActivity(ClientsContactActivity.this,
						vo);
				break;
				// 删除客户信息
			case R.id.custom_del:
				deleteCustom();
				break;
			}
		};
	};

	/** **************************************提交数据开启******************************************** */
	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The delete request starts only from the dialog's positive button.
			new AsyncDataLoader(asyncCallback).execute();
		}
	};

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
			// Shows a loading overlay in the two detail layouts; onFinish removes it from the same
			// pair.
			Briroro.getInstance().addLoadingWin(ClientsContactActivity.this, upateplayout,
					upateslayout, getString(R.string.commiting_data));
		}

		public void onStart() {
			try {
				// 要提交的字符串
				String param = "{'key':'"
						+ Global.KEY
						+ "','custom_id':'"
						+ vo.getServerId()
						+ "','imei':'"
						+ Global.getImei() + "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post(
						"service/custom/deleteCustom", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(upateplayout, upateslayout);
			System.out.println("---------------服务器返回的内容是:" + submitResult);
			// The database is opened before validation so delClientsById can run, and it is closed
			// in finally.
			dbService.open();
			try {
				boolean submitFlg = Validate.getInstance().checkResult(
						submitResult, ClientsContactActivity.this);
				// The local row is removed and the screen closes only when the validator accepts
				// the response; otherwise the client stays on screen.
				if (submitFlg) {
					dbService.delClientsById(vo.getServerId());
					ClientsContactActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(ClientsContactActivity.this,
						getString(R.string.delete_contactmsg_exception));
			} finally {
				dbService.close();
			}
		};
	};

	/** *************************************提交数据结束********************************************* */
	// 初始化界面
	private void initView() {
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		// 获取控件
		listView = (ListView) this.findViewById(R.id.clients_contact_list);

		clients_name = (TextView) this.findViewById(R.id.clients_name);
		clients_email = (TextView) this.findViewById(R.id.clients_email);
		clients_websit = (TextView) this.findViewById(R.id.clients_websit);
		clients_faxtel = (TextView) this.findViewById(R.id.clients_faxtel);
		clients_telphone = (TextView) this.findViewById(R.id.clients_telphone);
		clients_address = (TextView) this.findViewById(R.id.clients_address);

		edit= (ImageButton) this.findViewById(R.id.custom_edit);
		del = (ImageButton) this.findViewById(R.id.custom_del);
		visit = (ImageButton)this.findViewById(R.id.custom_visit_list);
		
		upateplayout = (LinearLayout) this
				.findViewById(R.id.clients_detail_view_playout);
		upateslayout = (LinearLayout) this
				.findViewById(R.id.clients_detail_view_slayout);
		
		// Paints the header from the intent's client before onResume reloads it from the database.
		setClientsData();
		System.out.println("=====serverId"+vo.getServerId().toString());
		// Requires a non-null server id, since toString is called on it. The list loaded here is
		// loaded again by onResume, which runs after onCreate.
		if (!TextUtils.isEmpty(vo.getServerId().toString())) {
			System.out.println("=====进来了");
			new AsyncDataLoader(getcontactsasyncCallback).execute();
		}
		// Created only after the list load has started; only the delete request uses it.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);

	}

	private void setClientsData() {
		// Each field is set only when its value is non-empty; an empty value leaves the view's
		// previous text in place.
		if (!TextUtils.isEmpty(vo.getName())) {
			clients_name.setText(vo.getName());
		}
		if (!TextUtils.isEmpty(vo.getEmail())) {
			clients_email.setText(vo.getEmail());
		}
		if (!TextUtils.isEmpty(vo.getWebsite())) {
			clients_websit.setText(vo.getWebsite());
		}
		if (!TextUtils.isEmpty(vo.getFixedTelephone())) {
			clients_faxtel.setText(vo.getFixedTelephone());
		}
		if (!TextUtils.isEmpty(vo.getTelphone())) {
			clients_telphone.setText(vo.getTelphone());
		}
		if (!TextUtils.isEmpty(vo.getAddress())) {
			clients_address.setText(vo.getAddress());
		}
		customID = vo.getServerId();
	}

	// 设置监听
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		visit.setOnClickListener(clickListener);
		del.setOnClickListener(clickListener);
		edit.setOnClickListener(clickListener);

	}

	// 获取屏幕分辨率
	private void setSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels; // 获取手机当前分辨率宽
		int nowHeigth = dm.heightPixels; // 获取手机当前分辨率高
		Global.Resolution_Width = nowWidth;
		Global.Resolution_Height = nowHeigth;
	}

	public void deleteCustom() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.sure_delete_contactmsg))
				.setPositiveButton(R.string.ok, sendListener)
				.setNegativeButton(R.string.cancel, null).create().show();
	}

}
