/*
 * Shows visit plans from the local database in two modes, the user's own plans or plans awaiting
 * the user's approval, and lets the user approve, reject, complete or delete them. Each load runs
 * an AsyncDataLoader with asyncCallback: onStart queries rows for the current mode into the shared
 * list data, and onFinish binds that list to a new VisitAdapter. Row buttons first store the
 * target's server id in serverId (and the approve/reject choice in flg). Only then do they start a
 * submit callback, which posts to the server, updates the local row on success and reloads. A
 * "fresh_page" broadcast whose int extra "name" is 1 also reloads; the delete action sends it, and
 * the receiver is registered only between onStart and onStop.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.VisitVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitActivity extends BaseActivity {

	private Button back, create;
	private ListView listView;
	private List<VisitVO> data;
	private DBService db;// 数据库操作类
	private HttpPostService httpPostService = null;
	private LinearLayout paramLinearLayout;
	private String submitResult;
	/**
	 * Parsed from the "messageGroupID" string extra and passed to the unread update on every list
	 * load.
	 */
	private Long messageGroupID = Long.valueOf(0);// 消息组ID
	/**
	 * Server-side visit id shared between a tapped row and the submit callbacks; only the most
	 * recently tapped row's id is ever sent.
	 */
	private Long serverId = null;
	private int noticeID = 0;// 通知ID
	private VisitVO checkVisit;
	/**
	 * The mode constants map to the type argument of the query: G_ATME to "1" and G_LETTER to "0".
	 */
	private static final int G_ATME = 0; // 我的拜访计划
	private static final int G_LETTER = 1; // 待我审核的拜访
	/**
	 * Set by the approve or reject button just before submitHandle; getStatus turns it into the
	 * code that is sent.
	 */
	private boolean flg = false;// true 为审批通过,false为审批不通过
	private int nWhichButton = G_ATME;// 判断是哪个按钮

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when "notice_id" is absent, so no notification is cancelled in
		// that case.
		noticeID = bundle.getInt("notice_id");
		if (noticeID > 0) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(noticeID); // 将通知栏消息清除
		}
		// The extra must be a decimal number string; Long.valueOf throws on null or non-numeric
		// text and onCreate then fails.
		messageGroupID = Long.valueOf(bundle.getString("messageGroupID"));
		initView();
		setListeners();
		db = new DBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}

	protected void onResume() {
		super.onResume();
		// 获取数据
		setButtonStatus(G_ATME);
		Briroro.getInstance().addLoadingWin(this, paramLinearLayout, listView, getString(R.string.loading_jinxingzhong_baifang));
		new AsyncDataLoader(asyncCallback).execute();
	}

	protected void onStart() {
		super.onStart();
		System.out.println("-----进入消息组,注册广播");
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh_page");
		// 注册广播
		this.registerReceiver(freshReceiver, myIntentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(freshReceiver);
	}

	/**
	 * 点击通过或拒绝时,审批提交方法
	 */
	private void submitHandle(Long serverID) {
		// The id is stored before the dialog is shown because handleSubmitCallback reads it later;
		// Cancel leaves it set but sends nothing.
		serverId = serverID;
		System.out.println("-----------赋值后的内容是:" + serverId);
		new AlertDialog.Builder(this).setTitle(getString(R.string.attention)).setMessage(getString(R.string.sure_shenpi)).setPositiveButton(R.string.ok, handleListener).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * 处理准备数据
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		// No loading window is added here because every caller adds one before execute.
		public void onPrepare() {}

		public void onStart() {
			// A fresh list per load, so the adapter built in onFinish never sees rows from an
			// earlier load.
			data = new ArrayList<VisitVO>();
			db.open();
			Cursor c = null;
			try {
				db.updateMessageGroupNoread(0, messageGroupID, "PLANNEW");
				// G_ATME queries type "1", any other mode type "0"; the adapter reads the same
				// codes back from column 10.
				String type = "0";// 判断按钮状态
				if (getButtonStatus() == G_ATME) {
					type = "1";
				} else {
					type = "0";
				}
				// Columns are read by position: 0 local id, 1 server id, 2 Base64 content, 3
				// create time, 4 start, 5 over time, 6 creator, 7 status, 8 handler name, 9
				// handler time, 10 type.
				c = db.findVisitList(50, type);
				while (c.moveToNext()) {
					VisitVO vo = new VisitVO();
					// Content is stored Base64-encoded and decoded into a String with the platform
					// default charset.
					vo.setContent(new String(Base64Util.decode(c.getString(2))));
					vo.setCreateTime(c.getString(3));
					vo.setCreateUser(c.getString(6));
					vo.setId(c.getLong(0));
					vo.setOverTime(c.getString(5));
					vo.setServerID(c.getLong(1));
					vo.setStartTime(c.getString(4));
					vo.setStatus(c.getString(7));
					vo.setHandlerName(c.getString(8));
					vo.setHandlerTime(c.getString(9));
					vo.setType(c.getString(10));
					System.out.println("-------------服务器ID是:" + vo.getServerID());
					System.out.println("-------------Status是:" + vo.getStatus());
					System.out.println("-------------Type是:" + vo.getType());
					data.add(vo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}
		}

		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLinearLayout, listView);
			VisitAdapter adapter = new VisitAdapter(VisitActivity.this, R.layout.visit_task_list_view, data);
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(new OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The VisitVO comes from the adapter, and its local id is used for the delete.
					final VisitVO item = (VisitVO)parent.getItemAtPosition(position);
			            	new AlertDialog.Builder(VisitActivity.this).setTitle(getString(R.string.control_option)).setItems(new String[]{getString(R.string.delete)},
				            	new DialogInterface.OnClickListener() {
				            @Override public void onClick(DialogInterface dialog, int which) {
				                try {
				                	db.open();
									// After deleting by local id, the broadcast reloads the list
									// in the current mode, since the mode is not reset here.
									db.delVisit(item.getId());
									Intent mIntent=new Intent("fresh_page");
								    mIntent.putExtra("name", 1);//加入页面刷新标识
								    sendBroadcast(mIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									db.close();
								}
								
				            }}).show();
					return true;
				}
				
			});
		}
	};

	/**
	 * 刷新列表的广播接收器
	 */
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("fresh_page")) {
				// A missing "name" extra yields -1 and is ignored; only 1 triggers a reload.
				switch (intent.getIntExtra("name", -1)) {
				case 1:
					new AsyncDataLoader(asyncCallback).execute();
					break;
				default:
					break;
				}

			}
		}

	};

	/**
	 * 提交审批
	 */
	DialogInterface.OnClickListener handleListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Runs only from the dialog's OK button, after submitHandle has set serverId and flg.
			new AsyncDataLoader(handleSubmitCallback).execute();
		}
	};

	private AsyncDataLoader.Callback handleSubmitCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(VisitActivity.this, paramLinearLayout, listView, getString(R.string.commiting_shenpi));
		}

		public void onStart() {
			// Reset first so a failed post leaves null for checkResult to judge rather than a
			// stale earlier reply.
			submitResult = null;
			try {
				System.out.println("-------------ID是:" + String.valueOf(serverId));
				Long visitID = serverId;
				// Parameters are one quoted string built by concatenation; approving sends status
				// "1", rejecting "3", with an empty handleContent.
				String param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','visitId':'" + visitID + "','status':'" + getStatus(flg) + "','handleContent':''}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post("service/visit/submithandle", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLinearLayout, listView);
			System.out.println("------------------服务器提交的数据是:" + submitResult);
			db.open();
			try {
				// 检查返回结果是否为正确
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, VisitActivity.this);
				System.out.println("-------------------------返回的结果是:" + submitFlg);
				if (submitFlg) {// 数据提交成功
					// 更新审批状态
					db.updateVisitByServerId(serverId, getStatus(flg));
					setButtonStatus(G_ATME);
					Briroro.getInstance().addLoadingWin(VisitActivity.this, paramLinearLayout, listView, getString(R.string.loading_jinxingzhong_baifang));
					// Closed before the reload starts because asyncCallback opens the database
					// itself.
					db.close();
					// 刷新列表
					new AsyncDataLoader(asyncCallback).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	};

	/**
	 * Maps the approval flag to the status codes the adapter also reads: true gives "1", false
	 * gives "3".
	 */
	private String getStatus(boolean flg) {
		if (flg) {
			return "1";
		} else {
			return "3";
		}
	}

	/**
	 * 修改拜访的状态。是否进行中改为已完成
	 */
	private AsyncDataLoader.Callback asyncOverCallback = new AsyncDataLoader.Callback() {
		
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(VisitActivity.this, paramLinearLayout, listView, getString(R.string.commiting_data));
		}

		public void onStart() {
			try {
				Long visitID = serverId;
				// Only key, imei and the visit id are sent; serverId was set by the row's start
				// button just before this ran.
				String param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','visitId':'" + visitID + "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post("service/visit/updateVisitstatus", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLinearLayout, listView);
			System.out.println("------------------服务器提交的数据是:" + submitResult);
			db.open();
			try {
				// 检查返回结果是否为正确
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, VisitActivity.this);
				System.out.println("-------------------------返回的结果是:" + submitFlg);
				if (submitFlg) {// 数据提交成功
					// 更新拜访状态
					db.updateVisitByServerId(serverId, "2");//更改状态为已完成
					setButtonStatus(G_ATME);
					Briroro.getInstance().addLoadingWin(VisitActivity.this, paramLinearLayout, listView, getString(R.string.loading_jinxingzhong_baifang));
					// 刷新列表
					new AsyncDataLoader(asyncCallback).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	};

	/**
	 * 初始化控件事件
	 */
	private void setListeners() {
		// 返回按钮
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView) {
				finish();
			}
		});
		// 创建拜访事件
		create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.getInstance().goWriteVisitActivity(VisitActivity.this);
			}
		});
		// 我的拜访计划
		baseLayout.aboutMeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is set before execute so onStart's query uses the matching type.
				setButtonStatus(G_ATME);
				Briroro.getInstance().addLoadingWin(VisitActivity.this, paramLinearLayout, listView, getString(R.string.loading_my_baifang));
				new AsyncDataLoader(asyncCallback).execute();
			}
		});
		// 待我审核
		baseLayout.letterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to approval mode, so the query asks for type "0" rows.
				setButtonStatus(G_LETTER);
				Briroro.getInstance().addLoadingWin(VisitActivity.this, paramLinearLayout, listView, getString(R.string.loading_daishenhe_baifang));
				new AsyncDataLoader(asyncCallback).execute();
			}
		});
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		setView(R.layout.visit_task_list_view);
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		baseLayout.lyButtonGroup.setVisibility(View.VISIBLE);// 设置按钮可见
		setTitleBar(getString(R.string.title_back), "", getString(R.string.title_add));
		paramLinearLayout = (LinearLayout) findViewById(R.id.paramLinearLayout);
		listView = (ListView) findViewById(R.id.worktaskList);
		baseLayout.aboutMeButton.setText(getString(R.string.wodejihua));
		baseLayout.letterButton.setText(getString(R.string.daiwoshenhe));
	}
	/**
	 * Reads count and items from its own reference to the list passed in; getItemId returns the
	 * position, not the database id.
	 */
	public class VisitAdapter extends ArrayAdapter<VisitVO> {
		private LayoutInflater mInflater;
		private List<VisitVO> data;

		public VisitAdapter(Context context, int textViewResourceId,List<VisitVO> objects) {
			super(context, textViewResourceId, objects);
			this.data = objects;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public VisitVO getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.visit_list_item,null);
					holder.head = (ImageView) convertView.findViewById(R.id.terminal_head_icon);
					holder.title = (TextView) convertView.findViewById(R.id.work_task_title);
					holder.createTime = (TextView) convertView.findViewById(R.id.work_task_createTime);
					holder.start = (ImageButton) convertView.findViewById(R.id.work_task_status);
					holder.content = (TextView) convertView.findViewById(R.id.work_task_content);
					holder.overtime = (TextView) convertView.findViewById(R.id.work_task_otime);
					holder.taskStatus = (ImageView) convertView.findViewById(R.id.task_status_v);
					holder.tongguo = (ImageButton) convertView.findViewById(R.id.handle_tongguo);
					holder.jujue = (ImageButton) convertView.findViewById(R.id.handle_jujue);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final VisitVO item = data.get(position);
				checkVisit = item;
				holder.head.setImageResource(R.drawable.header);
				holder.title.setText(item.getCreateUser());
				holder.createTime.setText(item.getCreateTime());
				holder.content.setText(item.getContent());
				// Only the text before the first space is shown; a value with no space is shown
				// whole.
				String s = item.getStartTime().split(" ")[0];
				String o = item.getOverTime().split(" ")[0];
				String type = item.getType();
				String status = item.getStatus();
				System.out.println("----------------type是:"+type+" status是:"+status);
				//当type为1时,为我的计划.否则为待我审批
				if("1".equals(type)){
					if("0".equals(item.getStatus())){//待审批
						holder.overtime.setText(s + getString(R.string.zhi)+o + getString(R.string.dai)+item.getHandlerName() + getString(R.string.shenhe));
					}else if("1".equals(item.getStatus())){//已通过
						holder.overtime.setText(s + getString(R.string.zhi)+o + getString(R.string.baifangzhong));
					}else if("2".equals(item.getStatus())){//已完成
						holder.overtime.setText(s + getString(R.string.zhi)+o + getString(R.string.yiwancheng));
					}else if("3".equals(item.getStatus())){//已拒绝
						holder.overtime.setText(s + getString(R.string.zhi)+o + item.getHandlerName() + getString(R.string.reject_plan));
					}
				}else{
					if("0".equals(item.getStatus())){//待审批
						holder.overtime.setText(s + getString(R.string.zhi)+o + getString(R.string.daishenhe));
					}else if("1".equals(item.getStatus())){//已通过
						holder.overtime.setText(s + getString(R.string.zhi)+o + getString(R.string.yitongguo));
					}else if("2".equals(item.getStatus())){//已完成
						holder.overtime.setText(s + getString(R.string.zhi)+o + getString(R.string.yitongguo));
					}else if("3".equals(item.getStatus())){//已拒绝
						holder.overtime.setText(s + getString(R.string.zhi)+o + getString(R.string.reject_plan));
					}
				}
				//状态为2或3时表示已完成或已拒绝,隐藏状态图标
				if("2".equals(item.getStatus()) || "3".equals(item.getStatus())){
					holder.taskStatus.setVisibility(View.GONE);
				}else{
					holder.taskStatus.setVisibility(View.VISIBLE);
				}
				// Approve and reject buttons appear only for type "0" rows with status "0"; the
				// start button appears only on own plans with status "1".
				if("0".equals(type)){//显示待审批
					holder.start.setVisibility(View.GONE);
					//只有待审批的拜访才显示,通过或拒绝按钮
					if("0".equals(status)){
						holder.tongguo.setVisibility(View.VISIBLE);
						holder.jujue.setVisibility(View.VISIBLE);
					}else{
						holder.tongguo.setVisibility(View.GONE);
						holder.jujue.setVisibility(View.GONE);
					}
				}else{//否则为我的计划.
					holder.tongguo.setVisibility(View.GONE);
					holder.jujue.setVisibility(View.GONE);
					//该if语句判断该拜访是否为进行中
					if("1".equals(status)){
						holder.start.setVisibility(View.VISIBLE);
					}else{
						holder.start.setVisibility(View.GONE);
					}
				}
				holder.start.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						// The row's server id is stored before execute because asyncOverCallback
						// reads serverId rather than taking an argument.
						serverId = item.getServerID();
						new AsyncDataLoader(asyncOverCallback).execute();
					}
					
				});
				holder.tongguo.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// flg must be set before submitHandle so getStatus sends "1" for this row.
						flg = true;
						System.out.println("------------通过中点击的服务器ID是:"+item.getServerID());
						submitHandle(item.getServerID());
					} 
					
				});
				holder.jujue.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Clearing flg makes the later submit send "3".
						flg = false;
						System.out.println("------------拒绝中点击的服务器ID是:"+item.getServerID());
						submitHandle(item.getServerID());
					} 
					
				});
				convertView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// A row tap opens the POI screen for this visit's server id.
						Windows.getInstance().goVisitPOIActivity(VisitActivity.this, item.getServerID());
					}
					
					
					
				});
				convertView.setOnLongClickListener(new OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						// Returning false leaves the long press unconsumed by this listener.
						return false;
					}
					
				});
			} catch (Exception e) {
				// A binding error is printed and the partly bound view is still returned.
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView head;
			public TextView title;
			public TextView createTime;
			public ImageButton start;
			public TextView content;
			public TextView overtime;
			public ImageView taskStatus;
			public ImageButton tongguo;
			public ImageButton jujue;
		}
	}

	/**
	 * The mode is changed only here, and every load reads it through getButtonStatus.
	 */
	private void setButtonStatus(int nIndex) {
		nWhichButton = nIndex;
	}

	private int getButtonStatus() {
		return nWhichButton;
	}
}
