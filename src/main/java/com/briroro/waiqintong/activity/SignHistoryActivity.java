/*
 * Shows the user's sign-in records near the coordinates passed in the launching intent. On each
 * resume, and on a "fresh_page" broadcast whose "name" extra is 1, an async load posts the key,
 * IMEI and lng/lat to the server. It joins the returned ids into a comma list, reads the matching
 * local records from DBService and shows them through SignMarkAdapter. Long-pressing a row deletes
 * that local record and broadcasts a refresh. A row's sign-out button posts the server id of its
 * "I" record; on success it marks the local record "O" with the current time and closes the
 * screen.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.SignVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 签到历史
 */
public class SignHistoryActivity extends BaseActivity {

	private ListView listView;
	private Button back;
	private Button create;
	/**
	 * Rows currently shown; it is replaced on each successful load and handed to the adapter.
	 */
	private List<SignVO> data = null;
	/**
	 * Raw server reply, written by the callback's onStart and read afterwards by its onFinish.
	 */
	private String submitResult;
	private DBService dbService;
	private HttpPostService httpPostService = null;
	/**
	 * address, lng and lat come from the intent extras; lng/lat are sent as OLng/OLat and passed
	 * on to the other screens.
	 */
	private String address;
	private String lng;
	private String lat;
	private TextView addressView;
	private LinearLayout paramLayout;

	/**
	 * Load callback shared by onResume and the refresh receiver, so both paths run the same
	 * request and rebuild the list.
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		/**
		 * 准备加载的操作
		 */
		public void onPrepare() {
			// 向window对象添加进度对话框
			Briroro.getInstance().addLoadingWin(SignHistoryActivity.this, paramLayout, listView, getString(R.string.loading_historydata));
		}

		/**
		 * 加载数据
		 */
		public void onStart() {
			// If Post throws, submitResult keeps its previous value (null on the first load), and
			// onFinish still validates that value.
			try {
				// 拼接集合数据
				String param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','OLng':'" + lng + "','OLat':'" + lat + "'}";
				// 设置需要提交的参数
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// 提交后返回的结果
				submitResult = httpPostService.Post("service/poi/findpoibylatg", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 展示处理的结果
		 */
		public void onFinish() {

			// 向window对象移除进度对话框
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);

			// The database is opened before the try and closed in finally, so every exit path,
			// including a parse failure, releases it.
			dbService.open();
			try {
				System.out.println("-------服务器返回的结果是:" + submitResult);

				// 判断服务器返回的结果是否成功
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, SignHistoryActivity.this);
				System.out.println("-------------------------返回的结果是:" + submitFlg);

				if (submitFlg) {
					// 获取Data钟集合数据
					JSONArray jsonArray = JsonUtils.getJSONArray("data", submitResult);

					int length = jsonArray.length();

					// The comma goes only between ids. For example, ids 5, 9 and 12 give "5,9,12",
					// and an empty array gives "".
					String ids = "";
					for (int i = 0; i < length; i++) {
						Long markID = jsonArray.getJSONObject(i).getLong("id");
						if (i == length - 1) {
							ids = ids + markID;
						} else {
							ids = ids + markID + ",";
						}
					}

					System.out.println("-----ID字符串是:" + ids);

					// The local query receives the joined id list and 50; its result decides
					// whether the list is rebuilt.
					data = dbService.findSginVO(ids, 50);

					// On null or empty results only a toast is shown and the adapter is not
					// replaced, so rows from an earlier load stay visible.
					if (data != null && data.size() > 0) {
						SignMarkAdapter adapter = new SignMarkAdapter(SignHistoryActivity.this, R.layout.sign_history_list_view, data);
						listView.setAdapter(adapter);
						listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
								// 获取此次点击的Item
								final SignVO item = (SignVO) parent.getItemAtPosition(position);
								new AlertDialog.Builder(SignHistoryActivity.this).setTitle(getString(R.string.control_option)).setItems(new String[] { getString(R.string.delete) }, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// The database is opened again here because the outer
											// finally has already closed it by the time the dialog
											// is clicked.
											dbService.open();
											// 删除数据
											dbService.delSign(item.getId());
											// 重新加载数据
											Intent mIntent = new Intent("fresh_page");
											mIntent.putExtra("name", 1);
											sendBroadcast(mIntent);
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											dbService.close();
										}
									}
								}).show();
								// The long press is reported as not consumed.
								return false;
							}
						});
					} else {
						BriroroToast.show(SignHistoryActivity.this, getString(R.string.notfound_historydata));
					}
				}
			} catch (Exception e) {
				// Any exception from JSON parsing or the local query ends up here and shows the
				// POI failure toast.
				e.printStackTrace();
				// 获取POI失败
				BriroroToast.show(SignHistoryActivity.this, getString(R.string.get_poi_fail));
			} finally {
				dbService.close();
			}
		}
	};

	/** 接收刷新页面的广播 **/
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("fresh_page")) {
				int frework = intent.getIntExtra("name", -1);
				// Only the value 1 triggers a reload; a missing extra defaults to -1 and is
				// ignored.
				switch (frework) {
				case 1:
					new AsyncDataLoader(asyncCallback).execute();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		// The launching intent must carry extras with "address", "lng" and "lat"; the other
		// screens are opened with these same three values.
		Bundle bundle = this.getIntent().getExtras();
		address = bundle.getString("address");
		lng = bundle.getString("lng");
		lat = bundle.getString("lat");

		// 将标注信息界面添加到框架中
		setView(R.layout.sign_history_list_view);
		baseLayout.lyButtonGroup.setVisibility(LinearLayout.VISIBLE);

		this.dbService = new DBService(this);
		// 创建提交到服务器的连接
		this.httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);

		// ------------初始化试图界面
		initView();

		// ---------设置监听方法
		setListeners();
	}

	/**
	 * The load runs on every resume, including the first display after onCreate, so returning from
	 * another screen refreshes the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 执行异步任务加载数据
		new AsyncDataLoader(asyncCallback).execute();
	}

	@Override
	protected void onStart() {
		super.onStart();

		System.out.println("-----进入消息组,注册广播");
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");
		// Registration here is paired with unregistration in onStop, so refresh broadcasts are
		// handled only while the screen is started.
		registerReceiver(freshReceiver, myIntentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销广播
		unregisterReceiver(freshReceiver);
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		// 返回
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);

		// Each bottom button opens a screen with the same address and coordinates and then
		// finishes this one; reviewButton reopens this same activity.
		baseLayout.aboutMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到考勤界面
				Windows.getInstance().goAttendanceHistoryActivity(SignHistoryActivity.this, address, lng, lat);
				SignHistoryActivity.this.finish();
			}
		});

		baseLayout.reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到签到界面
				Windows.getInstance().goSignHistoryActivity(SignHistoryActivity.this, address, lng, lat);
				SignHistoryActivity.this.finish();
			}
		});

		baseLayout.letterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到标注界面
				Windows.getInstance().goMarkMapListActivity(SignHistoryActivity.this, address, lng, lat);
				SignHistoryActivity.this.finish();
			}
		});
	}

	/**
	 * Only the titleBack id closes the screen; any other view id falls through with no action.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				// 后退事件
				SignHistoryActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 设置title
		setTitleBar(getString(R.string.title_back), "", "");

		// 标题栏左右按钮
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;

		// 设置底栏复选框按钮的相关属性
		baseLayout.reviewButton.setVisibility(View.VISIBLE);
		baseLayout.aboutMeButton.setText(getString(R.string.kaoqin));
		baseLayout.reviewButton.setText(getString(R.string.qiandao));
		baseLayout.letterButton.setText(getString(R.string.biaozhu));
		// Checks the title button that matches this sign-in screen.
		baseLayout.checkTitile.check(R.id.titlecomment);

		addressView = (TextView) this.findViewById(R.id.location_address);
		listView = (ListView) this.findViewById(R.id.signin_list_view);
		paramLayout = (LinearLayout) this.findViewById(R.id.signin_list_view_param_layout);

		addressView.setText(address);
	}

	/**
	 * Binds SignVO rows to list items: a type name and icon, distance text, and either a sign-out
	 * button or the recorded sign-in and sign-out times.
	 */
	public class SignMarkAdapter extends ArrayAdapter<SignVO> {

		private LayoutInflater mInflater;
		private List<SignVO> data;
		private HttpPostService httpPostService = null;
		/**
		 * param and checkID are set by a row's sign-out click and read by asyncSignoutCallback;
		 * they are shared by all rows, so the last click decides what is posted and updated.
		 */
		private String param = null;
		private Long checkID = null;
		private String submitResult = null;
		/**
		 * Timestamp format written into the local record when a sign-out succeeds.
		 */
		private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public SignMarkAdapter(Context context, int textViewResourceId, List<SignVO> data) {
			super(context, textViewResourceId, data);
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
			// 创建提交到服务器的连接
			this.httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, SignHistoryActivity.this);
		}

		class ViewHolder {
			public ImageView poiType;
			public TextView poiName;
			public TextView poiCreatetime;
			public TextView poiAddress;
			public TextView signInOutTimeView;
			public ImageButton signOut;
		}

		/**
		 * 执行异步任务
		 */
		private AsyncDataLoader.Callback asyncSignoutCallback = new AsyncDataLoader.Callback() {
			/**
			 * 准备加载的操作
			 */
			public void onPrepare() {
				// 向window对象添加进度对话框
				Briroro.getInstance().addLoadingWin(SignHistoryActivity.this, paramLayout, listView, getString(R.string.commiting_qiantui));
			}

			/**
			 * 加载数据
			 */
			public void onStart() {
				try {
					// 设置需要提交的参数
					HashMap<String, String> parameter = new HashMap<String, String>();
					// Posts the param prepared by the sign-out click.
					parameter.put("param", param);
					// 提交后返回的结果
					submitResult = httpPostService.Post("service/singinlocus/savesinginlous", parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * 展示处理的结果
			 */
			public void onFinish() {

				// 向window对象移除进度对话框
				Briroro.getInstance().removeLoadingWin(paramLayout, listView);

				System.out.println("------------------服务器提交的数据是:" + submitResult);

				dbService.open();
				try {

					// 判断服务器返回的结果是否成功
					boolean submitFlg = Validate.getInstance().checkResult(submitResult, SignHistoryActivity.this);
					System.out.println("-------------------------返回的结果是:" + submitFlg);

					if (submitFlg) {

						// 更新本地的签退记录
						String signOutTime = sf.format(new Date());
						// Marks the record whose id was saved as checkID as "O" and stores the
						// formatted current time.
						dbService.updateSignout(checkID, "O", signOutTime);

						// Calls the activity's finish, so a successful sign-out closes the whole
						// screen.
						finish();

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbService.close();
				}
			}
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 通过tag复用视图
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sign_history_list_item, null);
				holder.poiType = (ImageView) convertView.findViewById(R.id.poi_type_img);
				holder.poiName = (TextView) convertView.findViewById(R.id.poi_mark_name);
				holder.poiCreatetime = (TextView) convertView.findViewById(R.id.poi_mark_createtime);
				holder.poiAddress = (TextView) convertView.findViewById(R.id.poi_mark_address);
				holder.signOut = (ImageButton) convertView.findViewById(R.id.signOutImgBtn);
				holder.signInOutTimeView = (TextView) convertView.findViewById(R.id.sign_int_out_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SignVO item = data.get(position);
			String markType = item.getMarkType();

			// Only the codes KH, QD, MD and QT set the name and icon; any other code leaves
			// whatever a recycled view last showed.
			if ("KH".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "[" + getString(R.string.kehu) + "]");
				holder.poiType.setImageResource(R.drawable.kh_max);
			} else if ("QD".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "[" + getString(R.string.qudao) + "]");
				holder.poiType.setImageResource(R.drawable.qd_max);
			} else if ("MD".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "[" + getString(R.string.mendian) + "]");
				holder.poiType.setImageResource(R.drawable.md_max);
			} else if ("QT".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "[" + getString(R.string.qita) + "]");
				holder.poiType.setImageResource(R.drawable.qt_max);
			}

			// Drops the fractional part of the distance text, so "123.45" becomes "123" before the
			// suffix is appended.
			if (item.getLengh().indexOf(".") > -1) {
				holder.poiCreatetime.setText(item.getLengh().split("\\.")[0] + getString(R.string.in_center));
			} else {
				holder.poiCreatetime.setText(item.getLengh() + getString(R.string.in_center));
			}
			holder.poiAddress.setText(item.getMarkAddress());
			// The address view is always hidden, although its text is still set.
			holder.poiAddress.setVisibility(View.GONE);

			dbService.open();
			try {
				// When a signed-out ("O") record exists for this mark, the button is hidden and
				// the times are shown; otherwise the button is shown with empty time text.
				boolean flg = dbService.checkSign(item.getMarkID(), "O");
				if (flg) {
					holder.signOut.setVisibility(View.GONE);

					String viewText = "";

					if (item.getSignInTime() != null && item.getSignInTime().length() > 0 && item.getSignInTime().indexOf(" ") > -1) {
						// The time part is taken after the space in "yyyy-MM-dd HH:mm:ss", so "...
						// 08:30:00" shows as "08:30:00"; the sign-in and sign-out parts are joined
						// with no separator.
						viewText = getString(R.string.qiandao) + ":" + item.getSignInTime().split(" ")[1];
					}

					if (item.getSignOutTime() != null && item.getSignOutTime().length() > 0 && item.getSignOutTime().indexOf(" ") > -1) {
						viewText += getString(R.string.qiantui) + ":" + item.getSignOutTime().split(" ")[1];
					}
					
					holder.signInOutTimeView.setText(viewText);
				} else {
					holder.signInOutTimeView.setVisibility(View.VISIBLE);
					holder.signInOutTimeView.setText("");
					holder.signOut.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbService.close();
			}

			holder.signOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					System.out.println("----签退");

					dbService.open();
					try {
						// Looks up this mark's "I" record; its local id is saved for the later
						// update, and its server id is sent as slId with an empty poiId.
						SignVO sign = dbService.findSginVO(item.getMarkID(), "I");
						if (sign != null) {
							checkID = sign.getId();
							param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','poiId':'','slId':'" + sign.getServerID() + "'}";
							new AsyncDataLoader(asyncSignoutCallback).execute();
						} else {
							// Without an "I" record, no request is made and only a failure toast
							// is shown.
							BriroroToast.show(SignHistoryActivity.this, getString(R.string.qiantui_fail));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dbService.close();
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SignVO getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
	}
}
