package com.briroro.waiqintong.plugin.jhyy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.ClientsVO;

import java.util.List;

/**
 * Client names for picking one client in the business helper. It keeps the first-letter index of
 * the main app's client list, but its rows set no click listener of their own, so a tap reaches
 * the list's OnItemClickListener.
 */
public class ClientsAdapter extends com.briroro.waiqintong.adapter.ClientsAdapter {

	private LayoutInflater mInflater;

	public ClientsAdapter(Context context, int textViewResourceId, List<ClientsVO> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.clients_list_item, null);
			nameText = (TextView) convertView.findViewById(R.id.clients_name_view);
			convertView.setTag(nameText);
		} else {
			nameText = (TextView) convertView.getTag();
		}
		nameText.setText(getItem(position).getName());
		return convertView;
	}
}
