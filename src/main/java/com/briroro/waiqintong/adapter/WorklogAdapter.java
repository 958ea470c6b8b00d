/*
 * Backs a list of work logs, showing each entry's type, fill-in time and Base64-decoded content,
 * and opens the entry's detail screen on tap.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.WorkLogVO;

import java.util.List;

public class WorklogAdapter extends ArrayAdapter<WorkLogVO> {
	private LayoutInflater mInflater;
	private Context ctx;
	private List<WorkLogVO> data;

	/**
	 * Keeps the same list that is passed to ArrayAdapter, so getCount and getItem read it
	 * directly.
	 */
	public WorklogAdapter(Context context, int textViewResourceId, List<WorkLogVO> data) {
		super(context, textViewResourceId, data);
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public WorkLogVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Position is used as the id.
		return position;
	}

	class ViewHolder {
		public ImageView worktypeImg;
		public TextView worklogTime;
		public TextView worklogContent;
		public TextView worklogName;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView为null的时候初始化convertView。
		ViewHolder holder;
		// New rows are inflated and their child views cached in a ViewHolder on the tag, and
		// recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.work_log_list_item, null);

			holder.worktypeImg = (ImageView) convertView.findViewById(R.id.worklog_type_icon);
			holder.worklogTime = (TextView) convertView.findViewById(R.id.worklog_createtime);
			holder.worklogContent = (TextView) convertView.findViewById(R.id.worklog_content);
			holder.worklogName = (TextView) convertView.findViewById(R.id.worklog_type_name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final WorkLogVO item = data.get(position);
		String type = item.getType();
		// Type "P" gets the plan label and icon. Every other type, including null, gets the
		// summary label and icon.
		if ("P".equals(type)) {
			holder.worklogName.setText("工作计划");
			holder.worktypeImg.setImageResource(R.drawable.work_log_over_icon);
		} else {
			holder.worktypeImg.setImageResource(R.drawable.worklog_message);
			holder.worklogName.setText("工作总结");
		}
		holder.worklogTime.setText("填写时间:" + item.getCreatetime());
		// Content is stored Base64-encoded and turned into text with the platform default charset.
		String workLogContent = new String(Base64Util.decode(item.getContent()));
		holder.worklogContent.setText(workLogContent);

		// Listeners are replaced on each bind, so a recycled row always opens the item it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Windows.getInstance().goWorklogDetaill(ctx, item);
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so it has no effect of its
				// own.
				return false;
			}
		});

		return convertView;
	}
}
