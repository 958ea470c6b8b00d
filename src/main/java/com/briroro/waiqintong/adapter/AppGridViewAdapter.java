/*
 * Renders a grid of launcher tiles from maps whose "ItemImage", "ItemText" and "AppCode" keys give
 * each tile's drawable id, label and numeric code. getView binds these values into recycled
 * square_item_view cells. A tap on either the image or the label goes to loadActivity, which maps
 * the code to a screen-opening call on the Windows singleton. Each map must hold Integers under
 * "ItemImage" and "AppCode" and a non-null "ItemText", or the casts and toString in getView throw.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.Windows;

import java.util.HashMap;
import java.util.List;

public class AppGridViewAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> data;
	/**
	 * Kept for the screen-opening calls in loadActivity.
	 */
	private Context mcontext;

	class ViewHolder {
		public ImageView appImg;
		public TextView appText;
	}

	public AppGridViewAdapter(Context context, int textViewResourceId,
			List<HashMap<String, Object>> objects) {

		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		data = objects;
		mcontext = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int arg0) {

		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.square_item_view, null);
			holder.appImg = (ImageView) convertView
					.findViewById(R.id.iv_square_icon);
			holder.appText = (TextView) convertView
					.findViewById(R.id.tvItemName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> item = data.get(position);      
		// The drawable is set as the background, not the image source.
		holder.appImg.setBackgroundResource((Integer) item.get("ItemImage"));
		holder.appText.setText(item.get("ItemText").toString());
		// Copied into a final local so both listeners below dispatch the same code; setting them
		// again on each bind keeps a recycled cell pointing at its current tile.
		final int appCode = (Integer) item.get("AppCode");
		holder.appImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadActivity(appCode);
			}
		});
		holder.appText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadActivity(appCode);
			}
		});
		return convertView;
	}
	
	private void loadActivity(int code){
		// Only codes 0, 1, 2, 3, 7, 9 and 11 open a screen; any other code, for example 5, matches
		// no case and the tap does nothing.
		switch(code){
			case 0:
				Windows.getInstance().goAttendanceMapActivity(mcontext);
				break;
			case 1:
				Windows.getInstance().goWorkLogListActivity(mcontext);
				break;
			case 2:
				Windows.getInstance().goMarkMapActivity(mcontext);
				break;
			case 3:			
				// The audit screen and the work-task screen below both get 0L as their id
				// argument.
				Windows.getInstance().goAuditActivity(mcontext, 0L);				
				break;
			case 7:		//Test
				Windows.getInstance().goTestActivity(mcontext);
				break;
			case 9:
				Windows.getInstance().goSigninMapActivity(mcontext);
				break;
			case 11:
				Windows.getInstance().goWorkTaskActivity(mcontext, 0L);
				break;
		}
	}
}
