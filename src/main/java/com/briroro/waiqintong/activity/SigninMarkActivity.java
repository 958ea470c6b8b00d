/*
 * Shows the marks near a location that arrives in the intent extras (address, lng, lat), and lets
 * the user sign in and sign out at each one. Each resume, and the title bar's right button, posts
 * the coordinates to the server, parses the returned "data" array into NearbyMarkVO rows with a
 * computed distance, and installs a new POIMarkAdapter. The adapter reads visit counts and sign
 * records through the activity's shared DBService. Its buttons submit through the shared fields
 * param, checkID and tempMark. A successful submission updates the local database, restarts this
 * screen with the same location and finishes the current one, while a "fresh_page" broadcast with
 * name 1 makes the registered receiver redraw the list.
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
import com.briroro.waiqintong.tools.MapUtil;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.NearbyMarkVO;
import com.briroro.waiqintong.vo.SignVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前位置附近的POI标记列表
 *
 */
public class SigninMarkActivity extends BaseActivity {

	/** 当前位置 */
	private TextView addressView;
	/**
	 * Read from the extras in onCreate; lng and lat stay strings, are sent verbatim in the query,
	 * parsed as doubles for distances and passed on again when the screen restarts itself.
	 */
	private String address;
	private String lng;
	private String lat;
	/**
	 * paramLayout and listView are the pair handed to both the add and the remove call of the
	 * loading window.
	 */
	private LinearLayout paramLayout;
	private ListView listView;
	private Button back;
	private Button create;
	private DBService dbService;

	/**
	 * Replaced by a new adapter after every successful load rather than updated in place.
	 */
	private POIMarkAdapter poiAdapter;
	private List<NearbyMarkVO> data = null;

	/** 服务器类 */
	private HttpPostService httpPostService = null;
	private String submitResult;

	/** 刷新POI标识 */
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("fresh_page")) {
				// The "name" extra selects the action; a missing extra reads as -1 and, like any
				// value other than 1, is ignored. Both submit callbacks send 1.
				int msgID = intent.getIntExtra("name", -1);
				switch (msgID) {
				case 1:
					// 刷新POI列表
					poiAdapter.notifyDataSetChanged();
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
		// 取参数
		Bundle bundle = getIntent().getExtras();
		address = bundle.getString("address");
		lng = bundle.getString("lng");
		lat = bundle.getString("lat");
		/** 加载界面 */
		setView(R.layout.sign_in_list_view);
		/** 设置标题栏 */
		this.setTitleBar(getString(R.string.title_back),
				getString(R.string.near_poi),
				getString(R.string.title_refresh));
		// One DBService is shared by the activity and the adapter; each use opens it and closes it
		// again in a finally block.
		dbService = new DBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		// initView must follow setView and the extras because it looks up views in the inflated
		// layout and shows address; setListeners must follow initView because it uses back and
		// create.
		initView();
		setListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("-----进入消息组,注册广播");
		// Registering in onStart and unregistering in onStop keeps the pair balanced;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");
		registerReceiver(freshReceiver, myIntentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销广播
		unregisterReceiver(freshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list is fetched on
		// entry and again on return from any other screen.
		AsyncDataLoader loader = new AsyncDataLoader(asyncCallback);
		loader.execute();
	}

	/**
	 * Same load as onResume, triggered by the right title bar button through clickListener.
	 */
	private void reload() {
		AsyncDataLoader loader = new AsyncDataLoader(asyncCallback);
		loader.execute();
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
	}

	private void initView() {
		// clickListener dispatches on R.id.titleBack and R.id.titleSave, so these two title bar
		// buttons are told apart by those ids.
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;

		addressView = (TextView) findViewById(R.id.location_address);
		listView = (ListView) findViewById(R.id.signin_list_view);
		paramLayout = (LinearLayout) findViewById(R.id.signin_list_view_param_layout);

		addressView.setText(address);
	}

	/**
	 * 加载附近的POI
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(SigninMarkActivity.this, paramLayout, listView,
					getString(R.string.loading_nearpoi));
		}

		@Override
		public void onStart() {
			try {
				// Builds single-quoted JSON-like text by concatenation; with lng "116.3" and lat
				// "39.9" the tail reads 'OLng':'116.3','OLat':'39.9'.
				String param = "{'key':'" + Global.KEY + "','imei':'"
						+ Global.getImei() + "','OLng':'" + lng + "','OLat':'"
						+ lat + "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// Sent as the form field "param"; the response text is kept in submitResult for
				// onFinish.
				submitResult = httpPostService.Post(
						"service/poi/findpoibylatg", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			System.out.println("-------服务器返回的结果是:" + submitResult);
			// 检查结果
			boolean submitFlg = Validate.getInstance().checkResult(
					submitResult, SigninMarkActivity.this);
			System.out.println("-------------------------返回的结果是:" + submitFlg);
			try {
				// Only a result accepted by checkResult rebuilds the list; otherwise the adapter
				// already on the list stays.
				if (submitFlg) {
					data = new ArrayList<NearbyMarkVO>();
					JSONArray jsonArray = JsonUtils.getJSONArray("data",
							submitResult);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objData = jsonArray.getJSONObject(i);
						// Every element must carry id, address, name, type, OLng, OLat and imgUrl.
						// A missing key throws before the adapter is set, so one bad element
						// cancels the whole refresh.
						Long markID = objData.getLong("id");
						String address = objData.getString("address");
						String name = objData.getString("name");
						String type = objData.getString("type");
						String markLngs = objData.getString("OLng");// 经度
						String markLats = objData.getString("OLat");// 纬度
						String imgUrl = objData.getString("imgUrl");

						double oLng = Double.parseDouble(lng);
						double oLat = Double.parseDouble(lat);
						double markLng = Double.parseDouble(markLngs);
						double markLat = Double.parseDouble(markLats);
						// Distance from the current point to the mark uses the Beijing54 sphere;
						// it is stored as String.valueOf(double), e.g. "123.456", which getView
						// later cuts at the dot.
						double length = MapUtil.DistanceOfTwoPoints(oLng, oLat,
								markLng, markLat, MapUtil.GaussSphere.Beijing54);

						NearbyMarkVO mark = new NearbyMarkVO();
						mark.setMarkAddress(address);
						mark.setMarkID(markID);
						mark.setMarkImg(imgUrl);
						mark.setMarkLat(markLats);
						mark.setMarkLng(markLngs);
						mark.setMarkName(name);
						mark.setMarkType(type);
						mark.setLengh(String.valueOf(length));
						data.add(mark);
					}
					// The layout id only satisfies the ArrayAdapter constructor; getView inflates
					// sign_in_list_item itself.
					poiAdapter = new POIMarkAdapter(SigninMarkActivity.this,
							R.layout.sign_in_list_view, data);
					listView.setAdapter(poiAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 按钮监听器
	 */
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			case R.id.titleSave:
				// 刷新最近的POI列表
				reload();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * POI列表
	 */
	public class POIMarkAdapter extends ArrayAdapter<NearbyMarkVO> {
		/**
		 * data is the same list passed to super, so getCount and getItem read the rows
		 * ArrayAdapter holds.
		 */
		private LayoutInflater mInflater;
		private List<NearbyMarkVO> data;
		private Context ctx;
		/**
		 * tempMark, param and checkID are written by a click and read later by a callback, so the
		 * most recent click decides what a running callback sees.
		 */
		private NearbyMarkVO tempMark;
		/** 服务器类 */
		private HttpPostService httpPostService = null;
		/** 提交所需参数 */
		private String param = null;
		private Long checkID = null;
		/** 提交结果 */
		private String submitResult = null;
		/** 时间定义 */
		private SimpleDateFormat sf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		public POIMarkAdapter(Context context, int textViewResourceId,
				List<NearbyMarkVO> data) {
			super(context, textViewResourceId, data);
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
			this.ctx = context;
			httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,
					context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled: a new view gets a ViewHolder stored as its tag, a reused
			// view hands it back, so every field below must be set again for the current item.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sign_in_list_item,
						null);
				/** 设置按钮内容 */
				holder.poiType = (ImageView) convertView
						.findViewById(R.id.poi_type_img);
				holder.poiName = (TextView) convertView
						.findViewById(R.id.poi_mark_name);
				holder.poiCreatetime = (TextView) convertView
						.findViewById(R.id.poi_mark_createtime);
				holder.poiAddress = (TextView) convertView
						.findViewById(R.id.poi_mark_address);
				holder.signIn = (ImageButton) convertView
						.findViewById(R.id.signInImgBtn);
				holder.signOut = (ImageButton) convertView
						.findViewById(R.id.signOutImgBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final NearbyMarkVO item = data.get(position);
			/** 图标和名称的设置 */
			String markType = item.getMarkType();
			// The four type codes choose the name suffix and icon; a type outside them sets
			// neither.
			if ("KH".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "["
						+ getString(R.string.kehu) + "]");
				holder.poiType.setImageResource(R.drawable.kh_max);
			} else if ("QD".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "["
						+ getString(R.string.qudao) + "]");
				holder.poiType.setImageResource(R.drawable.qd_max);
			} else if ("MD".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "["
						+ getString(R.string.mendian) + "]");
				holder.poiType.setImageResource(R.drawable.md_max);
			} else if ("QT".equals(markType)) {
				holder.poiName.setText(item.getMarkName() + "["
						+ getString(R.string.qita) + "]");
				holder.poiType.setImageResource(R.drawable.qt_max);
			}
			/** 距离 */
			if (item.getLengh().indexOf(".") > -1) {
				holder.poiCreatetime.setText(item.getLengh().split("\\.")[0]
						+ getString(R.string.in_center));
			} else {
				holder.poiCreatetime.setText(item.getLengh()
						+ getString(R.string.in_center));
			}
			/** 拜访次数的设置 */
			dbService.open();
			// The visit count and its click handler are set only for KH rows with visits, so they
			// are cleared first for a recycled row view.
			holder.poiAddress.setText("");
			holder.poiAddress.setOnClickListener(null);
			System.out.println("------------标记类型是:" + markType);
			if ("KH".equals(markType)) {
				System.out.println("-------------进入了判断-----------");
				Long customId = item.getMarkID();
				// Visit counts are looked up only for KH rows, by the mark id.
				int count = dbService.findVisitCount(customId);

				if (count > 0) {
					holder.poiAddress.setText(String.valueOf(count)
							+ getString(R.string.baifang_count));
					holder.poiAddress
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// 进入拜访列表
									Windows.getInstance().goVisitActivity(
											SigninMarkActivity.this, 0L);
								}
							});
				}
			}
			/** 是否显示签到按钮的控制:在签到列表表里是否有记录 */
			try {
				// A sign record with status "I" hides the sign-in button; if the lookup throws,
				// the button stays visible. The sign-out button is never hidden.
				boolean flg = dbService.checkSign(item.getMarkID(), "I");
				if (flg) {
					holder.signIn.setVisibility(View.GONE);
				} else {
					holder.signIn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.signIn.setVisibility(View.VISIBLE);
			} finally {
				dbService.close();
			}
			/** 签到 */
			holder.signIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("----签到");
					tempMark = item;
					/** 提交签到和拜访(如果是KH) */
					String type = item.getMarkType();
					// KH marks are submitted with poiType C and all others with P; slId is left
					// empty for a sign-in.
					if ("KH".equals(type)) {
						type = "C";
					} else {
						type = "P";
					}
					param = "{'key':'" + Global.KEY + "','imei':'"
							+ Global.getImei() + "','poiId':'" + item.getMarkID()
							+ "','slId':'','poiType':'" + type + "'}";
					System.out.println("--------签到的内容是:" + param);
					AsyncDataLoader loader = new AsyncDataLoader(
							asyncSigninCallback);
					loader.execute();
				}
			});
			/** 签退 */
			holder.signOut.setOnClickListener(new View.OnClickListener() {
				// Holds the record found on the latest click; the dialog's buttons read it later,
				// after the database has been closed again.
				SignVO sign = new SignVO();

				@Override
				public void onClick(View v) {
					System.out.println("----签退");
					tempMark = item;
					dbService.open();
					// Looks up the open sign record with status "I" for this mark; null means
					// there is nothing to sign out of and a failure toast is shown.
					sign = dbService.findSginVO(item.getMarkID(), "I");
					try {
						if (sign != null) {
							if ("KH".equals(item.getMarkType())) {
								// For KH the dialog offers two paths: OK opens the sign content
								// screen with the mark id, the server id and the local id; cancel
								// submits the sign-out directly with poiType C and empty
								// visit_content.
								new AlertDialog.Builder(ctx)
										.setTitle(getString(R.string.wenxintishi))
										.setMessage(
												getString(R.string.sure_commit_baifang))
										.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Windows.getInstance()
																.goHandleSigncontentActivity(
																		SigninMarkActivity.this,
																		item.getMarkID(),
																		sign.getServerID(), sign.getId());
													}
												})
										.setNegativeButton(
												R.string.cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														/** 提交签退 */
														param = "{'key':'"
																+ Global.KEY
																+ "','imei':'"
																+ Global.getImei()
																+ "','poiId':'"
																+ item.getMarkID()
																+ "','slId':'"
																+ sign.getServerID()
																+ "','poiType':'C','visit_content':''}";
														checkID = sign.getId();
														System.out
																.println("--------签退的内容是:"
																		+ param);
														AsyncDataLoader loader = new AsyncDataLoader(
																asyncSignoutCallback);
														loader.execute();
													}
												}).create().show();
							} else {
								/** 提交签退 */
								param = "{'key':'" + Global.KEY + "','imei':'"
										+ Global.getImei() + "','poiId':'"
										+ item.getMarkID() + "','slId':'"
										+ sign.getServerID()
										+ "','poiType':'P','visit_content':''}";
								checkID = sign.getId();
								System.out.println("--------签退的内容是:" + param);
								AsyncDataLoader loader = new AsyncDataLoader(
										asyncSignoutCallback);
								loader.execute();
							}

						} else {
							BriroroToast.show(SigninMarkActivity.this,
									getString(R.string.qiantui_fail));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dbService.close();
					}
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public NearbyMarkVO getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just row positions.
			return position;
		}

		class ViewHolder {
			public ImageView poiType;
			public TextView poiName;
			public TextView poiCreatetime;
			public TextView poiAddress;
			public ImageButton signIn;
			public ImageButton signOut;
		}

		/**
		 * 签退
		 */
		private AsyncDataLoader.Callback asyncSignoutCallback = new AsyncDataLoader.Callback() {
			@Override
			public void onPrepare() {
				Briroro.getInstance().addLoadingWin(SigninMarkActivity.this, paramLayout,
						listView, getString(R.string.commiting_qiantui));
			}

			@Override
			public void onStart() {
				try {
					HashMap<String, String> parameter = new HashMap<String, String>();
					parameter.put("param", param);
					submitResult = httpPostService.Post(
							"service/singinlocus/savesinginlous", parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				Briroro.getInstance().removeLoadingWin(paramLayout, listView);
				System.out.println("------------------服务器提交的数据是:"
						+ submitResult);

				// Opened before the result is checked; the finally block closes it and sends the
				// refresh broadcast whether or not the submission succeeded.
				dbService.open();
				try {
					// 检查结果
					boolean submitFlg = Validate.getInstance().checkResult(
							submitResult, SigninMarkActivity.this);
					System.out.println("-------------------------返回的结果是:"
							+ submitFlg);
					if (submitFlg) {
						JSONObject obj = JsonUtils.getJSONObject("data",
								submitResult);
						// 获取拜访ID
						String visitId = JsonUtils.getString("visitId", obj);

						// 当前系统时间
						String signOutTime = sf.format(new Date());
						// 本地签退
						dbService.updateSignout(checkID, "O", signOutTime);
						/**
						 * 获取拜访IDs并且修改对应的ID. 修改:DBService.updateVisitPOI(permId,
						 * poiID, sign_out_time/sign_in_time, 时间);
						 */
						String[] visitArray = visitId.split("\\|");
						for (int i = 0; i < visitArray.length; i++) {
							// 当前拜访的ID
							Long visitID = Long.valueOf(visitArray[i]);
							System.out
									.println("---------当前处理的是签退,服务器上的拜访ID是:" + visitID
											+ ",POI的ID是:" + tempMark.getMarkID());
							dbService.updateVisitPOI(visitID,
									tempMark.getMarkID(), "sign_out_time",
									sf.format(new Date()));
						}
						// 签退成功后重新打开当前页面
						Windows.getInstance().goSigninMarkActivity(
								SigninMarkActivity.this, address, lng, lat);

						// 当前Activity
						SigninMarkActivity.this.finish();

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbService.close();
					Intent mIntent = new Intent("fresh_page");
					mIntent.putExtra("name", 1);
					ctx.sendBroadcast(mIntent);
				}
			}
		};

		/**
		 * 签到
		 */
		private AsyncDataLoader.Callback asyncSigninCallback = new AsyncDataLoader.Callback() {
			@Override
			public void onPrepare() {
				Briroro.getInstance().addLoadingWin(SigninMarkActivity.this, paramLayout,
						listView, getString(R.string.commiting_qiandao));
			}

			@Override
			public void onStart() {
				try {
					HashMap<String, String> parameter = new HashMap<String, String>();
					parameter.put("param", param);
					submitResult = httpPostService.Post(
							"service/singinlocus/savesinginlous", parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				Briroro.getInstance().removeLoadingWin(paramLayout, listView);
				System.out.println("------------------服务器提交的数据是:"
						+ submitResult);

				dbService.open();
				try {
					// 检查结果
					boolean submitFlg = Validate.getInstance().checkResult(
							submitResult, SigninMarkActivity.this);
					System.out.println("-------------------------返回的结果是:"
							+ submitFlg);
					if (submitFlg) {
						JSONObject obj = JsonUtils.getJSONObject("data",
								submitResult);
						// 获取签到记录
						Long slId = JsonUtils.getLong("slId", obj);
						String visitId = JsonUtils.getString("visitId", obj);
						/**
						 * 插入本地签到记录, 状态:I, SlId:服务器返回
						 */
						SignVO vo = new SignVO();
						vo.setLengh(tempMark.getLengh());
						vo.setMarkAddress(tempMark.getMarkAddress());
						vo.setMarkID(tempMark.getMarkID());
						vo.setMarkImg(tempMark.getMarkImg());
						vo.setMarkLat(tempMark.getMarkLat());
						vo.setMarkLng(tempMark.getMarkLng());
						vo.setMarkName(tempMark.getMarkName());
						vo.setMarkType(tempMark.getMarkType());
						vo.setSignInTime(sf.format(new Date()));
						// Status "I" is the value that checkSign and findSginVO query with, so
						// this record hides the sign-in button and enables the sign-out path for
						// the mark.
						vo.setSignStatus("I");
						vo.setServerID(slId);
						dbService.saveSign(vo);

						/**
						 * 获取拜访IDs并且修改对应的ID. 修改:DBService.updateVisitPOI(permId,
						 * poiID, sign_out_time/sign_in_time, 时间);
						 */
						String[] visitArray = visitId.split("\\|");
						// Same "|" split as sign-out, but the visits are stamped with
						// sign_in_time.
						for (int i = 0; i < visitArray.length; i++) {
							// 当前拜访的ID
							Long visitID = Long.valueOf(visitArray[i]);
							dbService.updateVisitPOI(visitID,
									tempMark.getMarkID(), "sign_in_time",
									sf.format(new Date()));
						}
						// 签到成功后重新打开当前页面
						Windows.getInstance().goSigninMarkActivity(
								SigninMarkActivity.this, address, lng, lat);

						// 当前Activity
						SigninMarkActivity.this.finish();

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbService.close();
					Intent mIntent = new Intent("fresh_page");
					mIntent.putExtra("name", 1);
					ctx.sendBroadcast(mIntent);
				}
			}
		};
	}
}
