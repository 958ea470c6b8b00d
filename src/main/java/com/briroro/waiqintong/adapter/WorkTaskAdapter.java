/*
 * Backs a list of work tasks with one row per task, drawn in one of three states (unclaimed, in
 * progress or finished) from the task's I_status and O_status flags. Tapping the claim button
 * stores that task's id in taskId and runs asyncCallback through AsyncDataLoader, which shows a
 * loading window, posts the claim to the server and records the returned claim time in the local
 * database. The claim's onFinish then closes the hosting activity and opens the task screen again
 * with id 0. The adapter-wide taskId, db and httpPostService are shared by every row and by the
 * callback.
 */
package com.briroro.waiqintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.WorkTaskVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WorkTaskAdapter extends ArrayAdapter<WorkTaskVO> {
	private LayoutInflater mInflater;
	private DBService db = null;
	private HttpPostService httpPostService = null;
	private Long taskId;
	private Context ctx;
	private Activity cnt;

	private LinearLayout paramLinearLayout;

	private ListView workTaskList;

	private List<WorkTaskVO> data;

	/**
	 * cnt is the activity that is finished after a claim, while context is used for inflation, the
	 * database, HTTP and toasts; layout and listview are where the loading window is placed during
	 * a claim.
	 */
	public WorkTaskAdapter(Activity cnt, Context context, int textViewResourceId, List<WorkTaskVO> data, LinearLayout layout, ListView listview) {
		super(context, textViewResourceId, data);
		// Settings are set from the context before the HTTP service is built from
		// Global.S2M_SERVER_PATH.
		Settings.setSettings(context);
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.paramLinearLayout = layout;
		this.workTaskList = listview;
		this.cnt = cnt;
		db = new DBService(context);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, ctx);
	}

	public int getCount() {
		return data.size();
	}

	public WorkTaskVO getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row position doubles as the id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {
		public ImageView head;
		public TextView title;
		public TextView content;
		public TextView createTime;
		public TextView overtime;
		public ImageButton start;
		public TextView remarkView;
		public LinearLayout worktaskLinearLayout;
		public ImageView taskStatus;

	}

	/**
	 * Row views are reused, so the unfinished branch sets back what the finished branch changes.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.work_task_list_item, null);

				holder.head = (ImageView) convertView.findViewById(R.id.terminal_head_icon);
				holder.title = (TextView) convertView.findViewById(R.id.work_task_title);
				holder.createTime = (TextView) convertView.findViewById(R.id.work_task_createTime);
				holder.start = (ImageButton) convertView.findViewById(R.id.work_task_status);
				holder.content = (TextView) convertView.findViewById(R.id.work_task_content);
				// The tag is set before every holder field is filled, which works because the
				// holder is filled by reference within this same call.
				convertView.setTag(holder);
				holder.overtime = (TextView) convertView.findViewById(R.id.work_task_otime);
				holder.worktaskLinearLayout = (LinearLayout) convertView.findViewById(R.id.worktask_msg_linearlayout);
				holder.remarkView = (TextView) convertView.findViewById(R.id.work_task_remark_view);
				holder.taskStatus = (ImageView) convertView.findViewById(R.id.task_status_v);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WorkTaskVO item = data.get(position);
			// taskId is overwritten on every bind, so it holds the id of whichever row was bound
			// last until a claim click sets it again.
			taskId = item.getTaskId();
			holder.head.setImageResource(R.drawable.header);
			holder.title.setText(item.getTitle());
			holder.createTime.setText(item.getCreatetime());
			holder.content.setText(item.getContent());
			holder.overtime.setText("截止时间：" + item.getOdate());
			// "N" means unclaimed and shows the claim button. "Y" with O_status "Y" means
			// finished. "Y" with any other O_status means in progress and shows the complete
			// button.
			if ("N".equals(item.getI_status())) {
				holder.start.setBackgroundResource(R.drawable.work_task_renling);
				holder.start.setVisibility(View.VISIBLE);
				holder.worktaskLinearLayout.setVisibility(View.GONE);
				holder.taskStatus.setVisibility(View.GONE);
				// Clears the "task finished" toast listener that a recycled finished row may still
				// carry.
				convertView.setOnClickListener(null);
				// 绑定事件
				holder.start.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 改变任务状态，并通知改变
						taskId = item.getTaskId();
						// The claim request runs in the background; the activity is closed and
						// reopened with id 0 once the request has finished.
						AsyncDataLoader adl = new AsyncDataLoader(asyncCallback);
						adl.execute();

					}
				});
			} else if ("Y".equals(item.getI_status())) {
				// A finished row hides the button and shows the feedback remark, and the whole row
				// only toasts that the task is done.
				if ("Y".equals(item.getO_status())) {
					// 重新修改样式
					holder.start.setVisibility(View.GONE);
					holder.worktaskLinearLayout.setVisibility(View.VISIBLE);
					holder.remarkView.setText("反馈信息：" + item.getRemark());
					convertView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							BriroroToast.show(ctx, "该任务已完成！");

						}
					});

				} else {
					holder.start.setVisibility(View.VISIBLE);
					holder.worktaskLinearLayout.setVisibility(View.GONE);
					convertView.setOnClickListener(null);
					holder.taskStatus.setVisibility(View.VISIBLE);
					holder.start.setBackgroundResource(R.drawable.work_task_wancheng);
					holder.start.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							// Completing a task is handed off with the task's id and does not go
							// through asyncCallback.
							Briroro.getInstance().saveWorkTaskRemark(ctx, item.getTaskId());
						}
					});
				}
			}
		} catch (Exception e) {
			// Any binding error is printed and the row view is returned as it stands.
			e.printStackTrace();
		}
		return convertView;
	}

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		public void onPrepare() {
			// The loading window is placed in paramLinearLayout over workTaskList and is taken
			// down in onFinish.
			Briroro.getInstance().addLoadingWin(ctx, (ViewGroup) paramLinearLayout, (View) workTaskList, "正在认领任务...");
		}

		// Carries the server reply from onStart to onFinish. It stays null if the post threw.
		private String submitResult;

		// 执行操作
		public void onStart() {
			try {
				// Builds a JSON-style string with single-quoted keys from the key, the device IMEI
				// and the taskId stored by the click, and sends it as the single "param" form
				// field.
				String param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','worktask_id':'" + taskId + "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);

				submitResult = httpPostService.Post("service/worktask/worktaskstatus", parameter);
				System.out.println("-------------------------返回的结果是:" + submitResult);
			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(ctx, "认领任务时发生异常！");
			}
		}

		// 加载完毕后
		public void onFinish() {
			db.open();
			Briroro.getInstance().removeLoadingWin(paramLinearLayout, workTaskList);
			try {
				// Only a reply that passes checkResult is read. Its "data" object's "iDate"
				// becomes the claim time stored against taskId.
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, ctx);
				if (submitFlg) {
					JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
					String claimtime = JsonUtils.getString("iDate", dataObj);
					db.startWorkTask(taskId, claimtime);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database is closed whether or not parsing succeeded.
				db.close();
			}
			// 当前界面重新加载，但不用走接口
			cnt.finish();
			// This runs whether the claim succeeded or not, so the screen is always rebuilt.
			Windows.getInstance().goWorkTaskActivity(ctx, 0L);
		}
	};
}
