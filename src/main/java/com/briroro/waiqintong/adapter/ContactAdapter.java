/*
 * Backs a list of mobile terminals, each row showing a portrait, an online marker, the terminal
 * name and its autograph text. A portrait with a file name is fetched through AsyncImageLoader
 * keyed by the terminal's server ID; the others get the default header drawable. Fast-scroll
 * sections are built from the first pinyin letter. getSections fills the static index list that
 * getPositionForSection reads.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<MobileTerminalVO> implements
		SectionIndexer {

	private List<MobileTerminalVO> data;
	private LayoutInflater mInflater;
	/**
	 * Static, so it is shared across instances; each getSections call rebuilds it.
	 */
	private static ArrayList<Integer> SectionIndics = new ArrayList<Integer>();
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();

	public ContactAdapter(Context context, int textViewResourceId,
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
			// The URL is the fixed portrait folder plus the stored file name; a malformed URL or a
			// loader failure lands in the catch and leaves the icon as it was.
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

		// Both branches set visibility, so a recycled row does not keep the previous terminal's
		// marker; only the exact value Y shows it, and null or any other value hides it.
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

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView message_top_icon;
		public ImageView online_status_v;
		public TextView message_type_name_view;
		public TextView message_content_view;
	}

	public Object[] getSections() {
		try {
			// Makes one entry per row, keeping the stored case of the first pinyin character;
			// SectionIndics ends as 0, 1, ..., n-1.
			Object[] obj = new Object[data.size()];
			SectionIndics.clear();
			for (int i = 0; i < data.size(); i++) {
				obj[i] = data.get(i).getNamePinyin().substring(0, 1);
				System.out
						.println(data.get(i).getNamePinyin().substring(0, 1));
				SectionIndics.add(i);
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int flg = 0;
		// A character section such as 'Z' returns the first row whose upper-cased pinyin starts
		// with Z, or -1 if none does; '#' and any thrown exception, such as from an empty pinyin
		// name, give 0.
		if (sectionIndex == '#') {
			flg = 0;
		} else {
			try {
				for (int i = 0; i < data.size(); i++) {
					String sortKey = data.get(i).getNamePinyin();
					char firstChar = sortKey.toUpperCase().charAt(0);
					if (firstChar == sectionIndex) {
						return SectionIndics.get(i);
					}
				}
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				flg = 0;
			}
		}
		return flg;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
