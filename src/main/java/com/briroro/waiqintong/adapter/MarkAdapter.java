/*
 * Lists map marks, each row showing an icon and a label chosen from the mark's type, the mark
 * name, and its creation time. getView reuses row views through a ViewHolder stored in the view
 * tag and reads items straight from the list given to the constructor.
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
import com.briroro.waiqintong.vo.MarkVO;

import java.util.List;

public class MarkAdapter extends ArrayAdapter<MarkVO>{
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncImageLoader;
	private List<MarkVO> data;

	public MarkAdapter(Context context, int textViewResourceId, List<MarkVO> aData){
		super(context, textViewResourceId, aData);
		asyncImageLoader = AsyncImageLoader.getInstance();
		
		mInflater = LayoutInflater.from(context);
		this.data = aData;
	}
	
		
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mark_list_item, null);
			holder.mark_img= (ImageView)convertView.findViewById(R.id.mark_img);
			holder.mark_createtime= (TextView)convertView.findViewById(R.id.mark_createtime);
			holder.mark_address= (TextView)convertView.findViewById(R.id.mark_address);
			holder.mark_type= (TextView)convertView.findViewById(R.id.mark_type);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MarkVO item=data.get(position);
		// Only the four known type labels set the icon and the type text; any other type leaves
		// those two views as the recycled row had them.
		if(item.getMark_type().equals("客户")){
			holder.mark_img.setBackgroundResource(R.drawable.kh_max);
			holder.mark_type.setText("客户");
		}
		else if(item.getMark_type().equals("门店")){
			holder.mark_img.setBackgroundResource(R.drawable.md_max);
			holder.mark_type.setText("门店");
		}
		else if(item.getMark_type().equals("渠道")){
			holder.mark_img.setBackgroundResource(R.drawable.qd_max);
			holder.mark_type.setText("渠道");
		}
		else if(item.getMark_type().equals("其他")){
			holder.mark_img.setBackgroundResource(R.drawable.qt_max);
			holder.mark_type.setText("其他");
		}
		
		holder.mark_address.setText(item.getMark_name());
		// The creation time is shown after a fixed label, without reformatting.
		holder.mark_createtime.setText("创建时间:"+item.getCreatetime());
		
		return convertView;
	}

	class ViewHolder {
		public ImageView mark_img;
		public TextView mark_address;
		public TextView mark_type;
		public TextView mark_createtime;
	}


	public int getCount() {		
		return data.size();
	}


	public MarkVO getItem(int position) {
		return data.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	
		
	
}
