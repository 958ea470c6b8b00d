/*
 * Lists work log entries and opens the detail screen for one on tap. getView shows the store name,
 * the name and the creation time of the row's WorkLogVO. It then sets a click listener that starts
 * WorkLogDetailsActivity with that object serialized under the key "workLog". Count and item
 * lookups read the constructor's list.
 */
package com.briroro.waiqintong.plugin.jhyy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkLogDetailsActivity;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;

import java.util.List;

public class WorkLogAdapter extends ArrayAdapter<WorkLogVO> {

	private LayoutInflater mInflater;
	private List<WorkLogVO>data;
	/**
	 * Needed by the click handler to build the Intent and start the activity.
	 */
	private Context ctx;
	public WorkLogAdapter(Context context, int textViewResourceId,
			List<WorkLogVO> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		this.data = objects;
	}

	class ViewHolder {
		public TextView storename_text;
		public TextView createuser_text;
		public TextView createtime_text;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row per call, so each row gets its own listener bound to its own entry.
		convertView = mInflater.inflate(R.layout.biz_jh_work_log_list_item, null);
		holder.storename_text = (TextView)convertView.findViewById(R.id.storename_text);
		// The view with id createuser is filled from getName, not from a creator field.
		holder.createuser_text = (TextView)convertView.findViewById(R.id.createuser);
		holder.createtime_text = (TextView)convertView.findViewById(R.id.createtime);
		// Final so the listener captures this row's entry.
		final WorkLogVO e = data.get(position);
		holder.storename_text.setText(e.getStorename());
		holder.createuser_text.setText(e.getName());
		holder.createtime_text.setText(e.getCreatetime());

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ctx,WorkLogDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The detail activity must read the same "workLog" key; the object travels through
				// the Intent's extras, so the new screen works on a copy, not the instance in this
				// list.
				bundle.putSerializable("workLog", e);
				i.putExtras(bundle);
				ctx.startActivity(i);
			}
		});
		return convertView;
	}
	@Override
	public int getCount() {
	return data.size();
	}
	@Override
	public WorkLogVO getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Position is the id, so ids are not stable.
		return position;
	}

}
