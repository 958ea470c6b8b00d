/*
 * Adapts a list of NamecardVO to rows showing the card's name and first mobile number. The adapter
 * keeps its own ArrayList and copies the caller's elements into it. Later changes to the caller's
 * list appear only after setList or addList plus notifyDataSetChanged. Rows are recycled, with a
 * Holder stored in each row's tag to skip repeated lookups.
 */
package com.briroro.waiqintong.mokexun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.NamecardVO;

import java.util.ArrayList;
import java.util.List;

public class NameCardsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<NamecardVO> list = new ArrayList<NamecardVO>();

	public NameCardsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public NameCardsAdapter(Context context, List<NamecardVO> list) {
		inflater = LayoutInflater.from(context);
		// A null list makes addAll throw a NullPointerException.
		this.setList(list);
	}

	public void addItem(NamecardVO namecardVO) {

		list.add(namecardVO);
	}

	/**
	 * Replaces the contents rather than the list object. The caller must still call
	 * notifyDataSetChanged to redraw.
	 */
	public void setList(List<NamecardVO> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	public void addList(List<NamecardVO> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NamecardVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, not the card's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated only when there is no view to recycle. A recycled view already carries
		// its Holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.name_card_list_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_namecard_name);
			holder.tv_mobile = (TextView) convertView
					.findViewById(R.id.tv_namecard_mobile);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		NamecardVO namecardVO = getItem(position);
		holder.tv_name.setText(namecardVO.getName());
		holder.tv_mobile.setText(namecardVO.getMobile1());
		return convertView;
	}

	class Holder {
		TextView tv_name;
		TextView tv_mobile;
	}

}
