/*
 * Lists goods by name: each getView inflates biz_jh_goods_list_item and puts the GoodsVO's name
 * into goods_name_view, while count and items come straight from the constructor's list.
 */
package com.briroro.waiqintong.plugin.jhyy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.GoodsVO;

import java.util.List;

public class GoodsAdapter extends ArrayAdapter<GoodsVO> {

	private LayoutInflater mInflater;
	private List<GoodsVO>data;
	public GoodsAdapter(Context context, int textViewResourceId,
			List<GoodsVO> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		this.data = objects;
	}
	class ViewHolder {
		
		public TextView goodsName_text;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Every call inflates a new row; the convertView handed in is not reused.
		convertView = mInflater.inflate(R.layout.biz_jh_goods_list_item, null);
		holder.goodsName_text = (TextView)convertView.findViewById(R.id.goods_name_view);
		GoodsVO e = data.get(position);
		holder.goodsName_text.setText(e.getGoodsName());
		return convertView;
	}
	@Override
	public int getCount() {
	return data.size();
	}
	@Override
	public GoodsVO getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Position used as the id, so it shifts when the list changes.
		return position;
	}

}
