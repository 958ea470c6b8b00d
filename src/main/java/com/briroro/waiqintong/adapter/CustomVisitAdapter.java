/*
 * Lists visit records, each row showing the author's portrait, the author, the creation time and
 * the visit text. A new row is inflated on every call and convertView is ignored. When an image
 * name is present, AsyncImageLoader fetches the portrait keyed by the terminal ID; otherwise the
 * default header drawable is set.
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
import com.briroro.waiqintong.vo.CustomVisitVO;

import java.net.URL;
import java.util.List;

public class CustomVisitAdapter extends ArrayAdapter<CustomVisitVO> {

	private List<CustomVisitVO> data;

	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context ctx;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();

	public CustomVisitAdapter(Context context, int textViewResourceId,
			List<CustomVisitVO> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		data = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is filled fresh each time and never stored in the view tag, because rows are
		// not reused.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.custom_visit_list_item, null);
		holder.topImg = (ImageView) convertView
				.findViewById(R.id.terminal_head_icon);
		holder.createuser_text = (TextView) convertView
				.findViewById(R.id.createuser_text);
		holder.createtime_text = (TextView) convertView
				.findViewById(R.id.createtime_text);
		holder.content_text = (TextView) convertView
				.findViewById(R.id.content_text);

		final CustomVisitVO item = data.get(position);

		try {
			String topImg = item.getTopImg();
			// getTerminalID returns a Long; if it is null while an image name is set, longValue
			// throws inside the try and the icon keeps the layout's default image.
			Long id = item.getTerminalID();
			if (topImg != null && !"".equals(topImg)) {
				asyncImageLoader.loadPortrait(id.longValue(), new URL(
						"http://files.example/fserver/topimg/" + topImg), holder.topImg);
			} else {
				holder.topImg.setImageResource(R.drawable.header);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.createuser_text.setText(item.getCreateuser());
		holder.createtime_text.setText(item.getCreatetime());
		holder.content_text.setText(item.getContent());

		return convertView;
	}

	public int getCount() {
		return data.size();
	}

	public CustomVisitVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView topImg;
		public TextView createuser_text;
		public TextView createtime_text;
		public TextView content_text;

	}

}
