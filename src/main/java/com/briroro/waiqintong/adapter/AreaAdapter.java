package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.AreaVO;

import java.util.List;

/**
 * One name row per sales area. Rows use the client-list row layout, as the area screen shares its
 * list layout with the client picker.
 */
public class AreaAdapter extends ArrayAdapter<AreaVO> {

	private List<AreaVO> data;

	private LayoutInflater mInflater;

	public AreaAdapter(Context context, int textViewResourceId, List<AreaVO> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		data = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.clients_list_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.clients_name_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(data.get(position).getName());
		return convertView;
	}

	public int getCount() {
		return data.size();
	}

	public AreaVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView nameText;
	}
}
