/*
 * Binds a list of AlarmVO records to rows of the work_log_list_item layout and makes each row open
 * a track screen for that alarm. The constructor keeps the same List it passes to ArrayAdapter,
 * and getCount, getItem and getView all read that list directly. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.AlarmVO;

import java.util.List;

public class AlarmAdapter extends ArrayAdapter<AlarmVO> {

	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Same list object handed to the superclass; a position from the list view indexes it
	 * directly.
	 */
	private List<AlarmVO> data;

	/**
	 * Caches the looked-up child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public ImageView worktypeImg;
		public TextView worklogTime;
		public TextView worklogContent;
		public TextView worklogName;
	}

	public AlarmAdapter(Context context, int textViewResourceId,
			List<AlarmVO> objects) {

		super(context, textViewResourceId, objects);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		data = objects;
	}

	@Override
	public  View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so a new one is inflated and its
		// holder is attached with setTag; otherwise the holder saved earlier is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.work_log_list_item, null);
			holder.worktypeImg = (ImageView) convertView
					.findViewById(R.id.worklog_type_icon);
			holder.worklogTime = (TextView) convertView
					.findViewById(R.id.worklog_createtime);
			holder.worklogContent = (TextView) convertView
					.findViewById(R.id.worklog_content);
			holder.worklogName = (TextView) convertView
					.findViewById(R.id.worklog_type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AlarmVO item = data.get(position);
		String type = item.getType();
		String area = item.getArea();
		// Only the exact type "进入区域" gets the alarm_in icon; any other type, including null, gets
		// alarm_out.
		if ("进入区域".equals(type)) {
			holder.worktypeImg.setImageResource(R.drawable.alarm_in);
		} else {
			holder.worktypeImg.setImageResource(R.drawable.alarm_out);
		}
		// Type and area are joined with no separator, and a null part prints as "null".
		holder.worklogName.setText(type + area);
		holder.worklogTime.setText("时间:" + item.getCreatetime());
		holder.worklogContent.setText(item.getAddress());
		// The listener is set again on every bind so a recycled row opens the alarm at its current
		// position; item is final so the anonymous class can capture it.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Coordinates go through String.valueOf, and the location-source label is a fixed
				// literal rather than a field of the alarm.
				Windows.getInstance().goSearchLocusActivity(
						ctx,
						item.getAddress(),
						String.valueOf(item.getLng()),
						String.valueOf(item.getLat()),
						item.getCreatetime(),
						"基站定位",
						item.getTerminalName(),
						item.getTerminalId()
						);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AlarmVO getItem(int arg0) {

		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift when the list changes.
		return arg0;
	}
}
