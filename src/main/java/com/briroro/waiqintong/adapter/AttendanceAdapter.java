/*
 * Displays attendance records as two-line rows, the time and address of each AttendanceVO, using
 * the attendance_list_item layout. Count, items and binding all read the list given to the
 * constructor. Recycled rows are reused through a ViewHolder stored in the tag, and no click
 * handling is set here.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.AttendanceVO;

import java.util.List;

public class AttendanceAdapter extends ArrayAdapter<AttendanceVO> {

	private LayoutInflater mInflater;
	private List<AttendanceVO> data;

	class ViewHolder {
		public TextView attendanceTime;
		public TextView attendanceAddress;
	}

	public AttendanceAdapter(Context context, int textViewResourceId,
			List<AttendanceVO> objects) {

		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflation and findViewById; a recycled row reuses the holder
		// saved with setTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.attendance_list_item, null);
			holder.attendanceTime = (TextView) convertView
					.findViewById(R.id.attendance_createtime);
			holder.attendanceAddress = (TextView) convertView
					.findViewById(R.id.attendance_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Index comes straight from the list view, so it must lie within data.size(), which
		// getCount reports.
		AttendanceVO item = data.get(position);
		holder.attendanceTime.setText(item.getTime());
		holder.attendanceAddress.setText(item.getAddress());
		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AttendanceVO getItem(int arg0) {

		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position is returned as the id.
		return arg0;
	}
}
