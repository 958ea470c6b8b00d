/*
 * Fills a list with comment rows: for each position getView inflates biz_jh_comment_list_item and
 * copies the CommentsVO's creating user, creation time and content into its three text views. The
 * count, item and id all come from the list passed to the constructor, which the adapter holds as
 * is.
 */
package com.briroro.waiqintong.plugin.jhyy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.CommentsVO;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<CommentsVO> {

	private LayoutInflater mInflater;
	/**
	 * Same list object passed to super; getCount and getItem read it directly, so changes to it
	 * show once notifyDataSetChanged redraws the list.
	 */
	private List<CommentsVO>data;
	
	public CommentsAdapter(Context context, int textViewResourceId,
			List<CommentsVO> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		this.data = objects;
	}
	class ViewHolder {
		
		public TextView createuser_text;
		public TextView createtime_text;
		public TextView comment_text;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and a new row are built on every call and the incoming convertView is
		// replaced, so no text from an earlier row can carry over.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.biz_jh_comment_list_item, null);
		holder.createuser_text = (TextView)convertView.findViewById(R.id.createuser_text);
		holder.createtime_text = (TextView)convertView.findViewById(R.id.createtime_text);
		holder.comment_text = (TextView)convertView.findViewById(R.id.content_text);
		
		CommentsVO e = data.get(position);
		holder.createuser_text.setText(e.getCreateuser());
		holder.createtime_text.setText(e.getCreatetime());
		holder.comment_text.setText(e.getContent());
		return convertView;
	}
	@Override
	public int getCount() {
	return data.size();
	}
	@Override
	public CommentsVO getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}

}
