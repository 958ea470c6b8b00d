/*
 * Shows customer store rows and opens a detail screen on tap. getView inflates
 * biz_jh_custom_list_item for the row's CustomerVO and sets the store name and address. When the
 * mark flag is "Y" it also adds the blue marked label, the creating user and the creation time,
 * and reveals the bottom text layout. A click listener on the row passes that same CustomerVO to
 * Windows.getInstance().goCustomerDetailsActivity. Count and item lookups read the constructor's
 * list.
 */
package com.briroro.waiqintong.plugin.jhyy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.CustomerVO;
import com.briroro.waiqintong.tools.Windows;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<CustomerVO>{

	private LayoutInflater mInflater;
	private List<CustomerVO>data;
	/**
	 * Kept because the color lookup and the click handler both need a Context after construction.
	 */
	private Context ctx;
	
	public CustomAdapter(Context context, int textViewResourceId,
			List<CustomerVO> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		this.data = objects;
	}	
	
	class ViewHolder {
		public TextView storename_text;
		public TextView createuser_text;
		public TextView createtime_text;
		public TextView is_mark;
		public LinearLayout bottomtext_layout;
		public TextView address_text;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Inflated anew each call, so an unmarked row keeps the layout's own defaults for the mark
		// label and bottom layout instead of values left over from a reused marked row.
		convertView = mInflater.inflate(R.layout.biz_jh_custom_list_item, null);
		holder.storename_text = (TextView)convertView.findViewById(R.id.storename_text);
		holder.createuser_text = (TextView)convertView.findViewById(R.id.createuser_text);
		holder.createtime_text = (TextView)convertView.findViewById(R.id.createtime_text);
		holder.is_mark = (TextView)convertView.findViewById(R.id.is_mark);
		// The address is shown in the view with id tishi.
		holder.address_text = (TextView)convertView.findViewById(R.id.tishi);
		holder.bottomtext_layout = (LinearLayout)convertView.findViewById(R.id.bottomtext_layout);
		// Final so the click listener captures this row's customer rather than a later one.
		final CustomerVO e = data.get(position);
		holder.storename_text.setText(e.getStorename());
		holder.address_text.setText(e.getStoreaddress());
		// Only the exact string "Y" counts as marked; a null flag throws NullPointerException
		// here.
		if (e.getIsmark().equals("Y")) {
			holder.is_mark.setText("已标注");
			holder.is_mark.setTextColor(ctx.getResources().getColor(R.color.blue));
			holder.createuser_text.setText(e.getCreateUser());
			// Appending "" turns the value into text, so a null time shows as the word null.
			holder.createtime_text.setText(e.getCreatetime()+"");
			holder.bottomtext_layout.setVisibility(View.VISIBLE);
		}
		// Because the row handles its own clicks, a ListView item click listener does not receive
		// taps on these rows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Windows.getInstance().goCustomerDetailsActivity(ctx,e);
			}
		});
		return convertView;
	}
	@Override
	public int getCount() {
	return data.size();
	}
	@Override
	public CustomerVO getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

}
