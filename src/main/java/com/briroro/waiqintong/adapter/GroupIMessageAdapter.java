/*
 * Renders terminals for a group message list with the same contact_list_item layout and the same
 * binding as ContactAdapter, but without fast-scroll sections. Rows are recycled through a
 * ViewHolder in the view tag. Each bind sets the portrait, online marker, name and autograph
 * again, so a recycled row is redrawn for its new terminal.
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
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;
import java.util.List;

public class GroupIMessageAdapter extends ArrayAdapter<MobileTerminalVO> {

	private List<MobileTerminalVO> data;

	private LayoutInflater mInflater;

	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();

	public GroupIMessageAdapter(Context context, int textViewResourceId,
			List<MobileTerminalVO> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		data = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
			holder.message_top_icon = (ImageView) convertView
					.findViewById(R.id.message_top_icon);
			holder.online_status_v = (ImageView) convertView
					.findViewById(R.id.online_status_v);
			holder.message_type_name_view = (TextView) convertView
					.findViewById(R.id.message_type_name_view);
			holder.message_content_view = (TextView) convertView
					.findViewById(R.id.message_content_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MobileTerminalVO item = data.get(position);
		try {
			// A non-empty image name is appended to the fixed portrait folder and loaded
			// asynchronously, keyed by server ID; a malformed URL is caught and the icon is left
			// unchanged.
			if (item.getTopimg() != null && !item.getTopimg().equals("")) {
				asyncImageLoader
						.loadPortrait(
								item.getServerID(),
								new URL(
										"http://files.example/fserver/topimg/"
												+ item.getTopimg()),
								holder.message_top_icon);
			} else {
				holder.message_top_icon.setImageResource(R.drawable.header);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the exact value Y shows the online marker; null or anything else sets it GONE,
		// which also clears a marker left on a recycled row.
		if (item.getIsonline() != null && item.getIsonline().equals("Y")) {
			holder.online_status_v.setVisibility(View.VISIBLE);
		} else {
			holder.online_status_v.setVisibility(View.GONE);
		}
		holder.message_type_name_view.setText(item.getTerminal_name());
		holder.message_content_view.setText(item.getAutograph());
		return convertView;
	}

	public int getCount() {
		return data.size();
	}

	public MobileTerminalVO getItem(int position) {
		return data.get(position);
	}

	/**
	 * The id is just the list position, so it changes when rows are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView message_top_icon;
		public ImageView online_status_v;
		public TextView message_type_name_view;
		public TextView message_content_view;
	}

}
