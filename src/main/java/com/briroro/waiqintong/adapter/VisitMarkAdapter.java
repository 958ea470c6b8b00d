/*
 * Binds visit records to rows of visit_poi_list_item: a fixed customer icon, the customer name,
 * and one line summarising sign-in and sign-out times. The creation-time view is always hidden.
 * Unlike the other adapters in this package, it touches no database and sets no listeners, so
 * getView is pure view binding over the VisitMarkVO list.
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
import com.briroro.waiqintong.vo.VisitMarkVO;

import java.util.List;

public class VisitMarkAdapter extends ArrayAdapter<VisitMarkVO>{
	
	private LayoutInflater mInflater;
	private List<VisitMarkVO> data;
	
	public VisitMarkAdapter(Context ctx, int textViewResourceId,List<VisitMarkVO> objects){
		super(ctx, textViewResourceId, objects);
		this.mInflater = LayoutInflater.from(ctx);
		// The same list the superclass holds; count, items and rows all read this reference.
		this.data = objects;
		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        // Child views are looked up only when a new row is inflated and cached in the holder for
        // reuse.
        if (convertView == null) {
        	holder = new ViewHolder();
	        convertView = this.mInflater.inflate(R.layout.visit_poi_list_item, null);
	        	
	        holder.poiType = (ImageView)convertView.findViewById(R.id.poi_type_img);
	        holder.poiName = (TextView)convertView.findViewById(R.id.poi_mark_name);
	        holder.poiCreatetime = (TextView)convertView.findViewById(R.id.poi_mark_createtime);
	        holder.poiAddress = (TextView)convertView.findViewById(R.id.poi_mark_address);
	        holder.visitInfoView = (TextView)convertView.findViewById(R.id.sign_in_out_textview);
	        holder.poiContent = (TextView)convertView.findViewById(R.id.poi_content);
		        
	        convertView.setTag(holder);
		    }else {
			    holder = (ViewHolder)convertView.getTag();
		    }
	        final VisitMarkVO item = this.data.get(position);
	        
	        // Every row uses the same icon, whatever the mark's type.
	        holder.poiType.setImageResource(R.drawable.kh_max);
	        
	        holder.poiName.setText(item.getCustomName());
	        // Hidden on every bind, so recycled rows never show it either.
	        holder.poiCreatetime.setVisibility(View.GONE);
	        
	        // Builds e.g. "签到:09:00  签退:17:30" from "d 09:00" and "d 17:30"; with only a sign-out,
	        // the text starts with the two spaces.
	        String visitInfo = "";
	        boolean signFlg = false;
	        if(item.getSignInTime() != null && item.getSignInTime().length() > 0){
	        	// Takes the part after the first space; a time with no space throws
	        	// ArrayIndexOutOfBoundsException, which is not caught in this method.
	        	visitInfo += "签到:"+item.getSignInTime().split(" ")[1];
	        	signFlg = true;
	        }
	        if(item.getSignOutTime() != null && item.getSignOutTime().length() > 0){
	        	visitInfo += "  签退:"+item.getSignOutTime().split(" ")[1];
	        	signFlg = true;
	        }
	        // signFlg is set when either time is non-empty; with neither, the fixed
	        // not-yet-visited text replaces the empty string.
	        if(!signFlg){
	        	visitInfo = "还未拜访";
	        }
	        holder.visitInfoView.setText(visitInfo);

	        
       return convertView;
	}
	
	public int getCount() {
        return this.data.size();
    }

	public VisitMarkVO getItem(int position) {
        return this.data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }
    
    
    class ViewHolder{
    	public TextView poiAddress;
    	public ImageView poiType;
    	public TextView poiName;
    	public TextView poiCreatetime;
    	public TextView poiContent;
    	public TextView visitInfoView;
    }
	
}
