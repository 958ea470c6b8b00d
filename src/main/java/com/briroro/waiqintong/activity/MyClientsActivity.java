/*
 * Shows one area's clients as a list the user can search and jump through by letter. On each
 * resume and each search edit, a background load reads matching rows from the local database. When
 * nothing matches, the load asks the server instead and stores what comes back. Pull-to-refresh
 * first deletes the area's stored clients, contacts and visit list, then fetches again. Both loads
 * write the shared data field, which onFinish hands to a new ClientsAdapter for the list and the
 * side index bar. Each load opens both database services before the query or fetch and closes them
 * in finally.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.ClientsAdapter;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.SideBar;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ClientsContactVO;
import com.briroro.waiqintong.vo.ClientsVO;
import com.briroro.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的客户
 */
public class MyClientsActivity extends BaseActivity
{

	/** 拍照请求码 **/
	private static final int PAIZHAO = 1;

	/**
	 * Filled by whichever load ran last and read in onFinish, so both loaders replace it rather
	 * than append to it.
	 */
	private List<ClientsVO> data;

	/** 布局控件 **/
	private Button back;
	private Button create;
	private EditText contact_search;
	private RelativeLayout paramLayout;
	private MyListView list;
	private SideBar indexBar;

	/** 更本地数据库操作的service类 **/
	private DBService dbService;
	/**
	 * Stores clients and contacts. getJsonAddModel uses it, so it must be open while that method
	 * runs.
	 */
	private CustomDBService customDB;
	/** 发送网络请求的http **/
	private HttpPostService httpPostService = null;
	/** http请求后返回的数据 **/
	private String submitResult;
	/**
	 * 更新组件
	 */
	private ClientsAdapter adapter;
	/** 字母分组查询 **/
	private String[] py = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	/**
	 * Created in the refresh loader's onPrepare and dismissed in its onFinish.
	 */
	private ProgressDialog dialog;
	/** 区域ID **/
	private Long areaId = 0L;
	/**
	 * Set from the "msg" field of a validated server reply; here it is only printed.
	 */
	private Long lastserverId = 0L;
	/**
	 * Trimmed search text, sent to findClientsList on every local load.
	 */
	private String params = "";// 搜索条件

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setSize runs before setView so the screen size is already in Global. initView must come
		// before setListeners because the listeners attach to the views it finds. The services are
		// created here, before onResume starts the first load.
		super.onCreate(savedInstanceState);
		// 初始化系统设置工具类
		Settings.setSettings(this);
		// 设置分辨率
		setSize();
		/* 设置主布局 */
		setView(R.layout.clients_list_view);
		/* 初始化标题栏 */
		setTitleBar(getString(R.string.title_back), getString(R.string.myclient_title), getString(R.string.title_add));
		// 初始化view
		initView();
		// 初始化listener
		setListeners();
		/* 初始化数据库操作的service */
		dbService = new DBService(this);
		/* 初始化客户数据库操作的service */
		customDB = new CustomDBService(this);

		// 初始化http处理工具类
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, MyClientsActivity.this);
	}

	/**
	 * 重写onResume
	 * 
	 * @功能描述
	 * 
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads from the local database each time the screen comes back into view.
		new AsyncDataLoader(getclientsasyncCallback).execute();
	}

	/**
	 * 初始化页面创建的控件.
	 */
	private void initView()
	{
		Bundle bundle = new Bundle();
		// The new Bundle is discarded at once. getExtras is null when the intent carries no
		// extras, and then areaId stays 0. getLong also gives 0 when the key is absent.
		bundle = getIntent().getExtras();
		if (bundle != null)
		{
			/** 区域ID **/
			areaId = bundle.getLong("areaId");
		}

		back = baseLayout.leftButton;

		create = baseLayout.rightButton;

		contact_search = (EditText) findViewById(R.id.contact_search);

		list = (MyListView) findViewById(R.id.client_list);

		paramLayout = (RelativeLayout) findViewById(R.id.clients_list_view_param_layout);

		indexBar = (SideBar) findViewById(R.id.sideBar);

	}

	/**
	 * 设置列表中的按钮的跳转方式.
	 */
	private void setListeners()
	{
		back.setOnClickListener(clickListener);

		create.setOnClickListener(clickListener);

		list.setonRefreshListener(new MyListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A pull-down runs the full server refresh instead of the local query.
				new AsyncDataLoader(asyncRefresh).execute();
			}
		});

		contact_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Only stores the text. The load itself starts in afterTextChanged, once per edit.
				params = contact_search.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				new AsyncDataLoader(getclientsasyncCallback).execute();
			}
		});

	}

	/** 按钮单击事件 **/
	private android.view.View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Dispatches on the view id of the title bar button that was tapped.
			switch (v.getId())
			{
			case R.id.titleBack:
				finish();
				break;
			case R.id.titleSave:
				// 选择新建客户的方式
				new AlertDialog.Builder(MyClientsActivity.this)
						.setTitle(getString(R.string.select_newclient_type))
						.setItems(R.array.add_custom_source, picListener).create().show();
				break;

			default:
				break;
			}
		}
	};

	DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The index matches the order of the add_custom_source array. Item 0 opens the
			// add-client screen; item 1 only shows a not-available toast.
			if (which == 0)
			{
				Windows.getInstance().goAddClientsActivity(MyClientsActivity.this);
			}
			else if (which == 1)
			{
				BriroroToast.show(MyClientsActivity.this, getString(R.string.no_function));
			}
		}
	};

	/** 初始化我的客户列表 **/
	private AsyncDataLoader.Callback getclientsasyncCallback = new AsyncDataLoader.Callback()
	{
		@Override
		public void onPrepare()
		{
			Briroro.getInstance().addLoadingWin(MyClientsActivity.this, paramLayout, list,
					MyClientsActivity.this.getString(R.string.loading_myclient));
		}


		@Override
		public void onStart()
		{
			dbService.open();
			customDB.open();

			try
			{
				// The numbered column reads below assume this cursor's column order. Index 0 is
				// skipped and indices 1 to 10 fill the object.
				Cursor cursor = dbService.findClientsList(params, areaId);
				data = new ArrayList<ClientsVO>();
				// Moves to the first row. If there is none, the else branch runs and the clients
				// are fetched from the server.
				if (cursor.moveToNext() == true)
				{
					if (cursor.getCount() > 0)
					{
						do
						{
							ClientsVO clientsVO = new ClientsVO();
							clientsVO.setName(cursor.getString(1));
							clientsVO.setFixedTelephone(cursor.getString(2));
							clientsVO.setWebsite(cursor.getString(3));
							clientsVO.setAddress(cursor.getString(4));
							clientsVO.setEmail(cursor.getString(5));
							clientsVO.setCreatetime(cursor.getString(6));
							clientsVO.setNamePy(cursor.getString(7));
							clientsVO.setTelphone(cursor.getString(8));
							clientsVO.setServerId(cursor.getLong(9));
							clientsVO.setAreaId(cursor.getLong(10));
							data.add(clientsVO);
						} while (cursor.moveToNext());
					}
				}
				else
				{
					if (cursor.moveToNext() == false)
					{
						// Runs while both services are still open, which getJsonAddModel needs. A
						// failure in it is caught below, and data then stays an empty list.
						getJsonAddModel();
					}
				}
				cursor.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs even after an exception, so the database is never left open by this load.
				dbService.close();
				customDB.close();
			}
		}

		@Override
		public void onFinish()
		{
			Briroro.getInstance().removeLoadingWin(paramLayout, list);
			try
			{
				// Any failure while building the adapter is caught here, so the list simply shows
				// nothing new.
				adapter = new ClientsAdapter(MyClientsActivity.this, R.layout.clients_list_view, data);
				list.setAdapter(adapter);
				list.onRefreshComplete();
				indexBar.setAdapter(adapter, list);
				list.setFastScrollEnabled(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * 下拉刷新
	 * 
	 */
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback()
	{
		@Override
		public void onPrepare()
		{
			// Held false for the whole refresh and set back to true in finally.
			Global.IS_GET_CONTACT = false;
			// The last argument makes the dialog non-cancelable, so the user cannot back out while
			// the area's data is being rebuilt.
			dialog = ProgressDialog.show(MyClientsActivity.this, "", getString(R.string.loading_client), false, false);
		}

		@Override
		public void onStart()
		{

			dbService.open();
			customDB.open();
			try
			{
				// 先删掉clients_list表
				dbService.delClientsList(areaId);
				// All three deletions happen before the fetch. getLastServerId in getJsonAddModel
				// therefore reads the table after it has been cleared.
				customDB.delClientsContactList(areaId);
				dbService.delCustomVisitList();
				// If the server reply fails validation, data is not reassigned, and onFinish shows
				// the list from the previous load.
				getJsonAddModel();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			finally
			{
				dbService.close();
				customDB.close();
				Global.IS_GET_CONTACT = true;
			}
		}

		@Override
		public void onFinish()
		{
			dialog.dismiss();
			adapter = new ClientsAdapter(MyClientsActivity.this, R.layout.clients_list_view, data);
			list.setAdapter(adapter);
			list.onRefreshComplete();
			indexBar.setAdapter(adapter, list);

		}

	};

	/**
	 * 销毁时释放字母索引栏
	 */
	@Override
	protected void onDestroy()
	{
		// Released before super.onDestroy, while the view still exists.
		indexBar.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 响应码等于RESULT_OK表名从Intent中返回的数据,有值
		 */
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// requestCode需要和启动Activity传入的一样
			case PAIZHAO:
				// Only the photo request code is handled. If the result has no extras a toast is
				// shown; otherwise control falls into default and nothing else happens.
				Bundle extras = data.getExtras();
				if (extras == null)
				{
					BriroroToast.show(this, getString(R.string.takepicture_exception));
					break;
				}
			default:
				break;
			}
		}

	}

	/**
	 * 设置分辨率
	 * 
	 * @功能描述
	 */
	private void setSize()
	{
		// 获取当前屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// Pixel sizes of the default display, saved in Global for other code to read.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;

		Global.Resolution_Width = nowWidth;
		Global.Resolution_Height = nowHeigth;
	}

	/**
	 * 用json的方式实现存获取数据
	 * 
	 * @throws JSONException
	 * 
	 * @功能描述
	 * 
	 */
	public void getJsonAddModel() throws JSONException
	{

		// The request names the area and passes the last stored server id for it as lastId. The
		// string uses single quotes, not strict JSON quoting.
		String param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','area_id':'" + areaId
				+ "','lastId':'" + customDB.getLastServerId(areaId) + "'}";

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("param", param);
		submitResult = httpPostService.Post("service/custom/findcustombyarea", parameter);

		// 终结点返回验证后，处理表单数据
		if (Validate.getInstance().checkThrough(submitResult, MyClientsActivity.this))
		{

			// Only a reply that passes checkThrough is parsed. Otherwise data and the database are
			// left unchanged.
			lastserverId = JsonUtils.getLong("msg", submitResult);
			System.out.println("lastserverId " + lastserverId);
			System.out.println("返回客户 " + submitResult);
			// Clients are grouped under "data" by first letter. Walking py in order builds the
			// list A to Z, then 0 to 9.
			data = new ArrayList<ClientsVO>();
			JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
			for (int i = 0; i < py.length; i++)
			{
				try
				{
					// With org.json, get throws on a key that is absent. A letter missing from
					// "data" is then caught below and the loop moves to the next letter.
					if (dataObj.get(py[i]) != null)
					{
						JSONArray arr = dataObj.getJSONArray(py[i]);
						for (int j = 0; j < arr.length(); j++)
						{
							ClientsVO vo = new ClientsVO();
							vo.setAreaId(areaId);
							vo.setName(JsonUtils.getString("name", (JSONObject) arr.get(j)));
							vo.setFixedTelephone(JsonUtils.getString("faxphone", (JSONObject) arr.get(j)));
							vo.setWebsite(JsonUtils.getString("uri", (JSONObject) arr.get(j)));
							vo.setAddress(JsonUtils.getString("address", (JSONObject) arr.get(j)));
							vo.setEmail(JsonUtils.getString("email", (JSONObject) arr.get(j)));
							vo.setCreatetime(JsonUtils.getString("createtime", (JSONObject) arr.get(j)));
							vo.setNamePy(JsonUtils.getString("namePinyin", (JSONObject) arr.get(j)));
							vo.setServerId(JsonUtils.getLong("customId", (JSONObject) arr.get(j)));
							vo.setTelphone(JsonUtils.getString("telphone", (JSONObject) arr.get(j)));
							// Each contact is saved with the client's server id as its clientsId,
							// which ties it to its client.
							JSONArray contactList = JsonUtils.getJSONArray("linkmanList", arr.get(j).toString());
							for (int k = 0; k < contactList.length(); k++)
							{
								// 获取联系人
								ClientsContactVO contact = new ClientsContactVO();
								contact.setContactName(JsonUtils.getString("linkname", (JSONObject) contactList.get(k)));
								contact.setPhoneNumber(JsonUtils.getString("linkmobile", (JSONObject) contactList.get(k)));
								contact.setOfficePhone(JsonUtils.getString("officetel", (JSONObject) contactList.get(k)));
								contact.setEmail(JsonUtils.getString("email", (JSONObject) contactList.get(k)));
								contact.setRemarks(JsonUtils.getString("remark", (JSONObject) contactList.get(k)));
								contact.setClientsId(vo.getServerId());
								// An exception partway through one letter's array skips the rest
								// of that letter. Clients saved before it stay in the database and
								// in data.
								contact.setServerId(JsonUtils.getLong("id", (JSONObject) contactList.get(k)));
								contact.setAreaId(areaId);
								// 保存数据到本地
								customDB.saveClientsContact(contact);
							}
							// 再把数据添加到当前页面的list
							data.add(vo);
							// The client is added to data and saved only after all of its contacts
							// are stored.
							System.out.println(vo.getName());
							// 保存数据到本地
							customDB.saveClients(vo);

						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
	}

}
