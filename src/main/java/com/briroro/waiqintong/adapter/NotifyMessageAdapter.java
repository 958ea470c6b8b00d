/*
 * Turns a list of NotifyVO records into rows of notify_message_list_item, reusing recycled rows
 * through a ViewHolder kept in each row's tag. Every getView call opens the DBService, binds the
 * row inside a try, and closes the DBService in finally. The binding itself reads only the
 * NotifyVO fields: a fixed header icon, the creator, the time part of the creation timestamp and
 * the Base64-decoded content.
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
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.vo.NotifyVO;

import java.util.List;

public class NotifyMessageAdapter extends ArrayAdapter<NotifyVO>{
	
	private LayoutInflater mInflater;
	/**
	 * The same list is handed to the superclass; getCount, getItem and getView all index into this
	 * reference.
	 */
	private List<NotifyVO> data;
	private DBService db = null;
	
	public NotifyMessageAdapter(Context ctx, int textViewResourceId,List<NotifyVO> data){
		super(ctx, textViewResourceId, data);
		this.mInflater = LayoutInflater.from(ctx);
		this.data = data;
		// Built once per adapter and reused; getView opens and closes it on each call.
		db = new DBService(ctx);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Opened before the try so the finally close always pairs with it; any exception while
		// binding is printed and the row is still returned, possibly only partly bound.
		db.open();
		try{
		    ViewHolder holder;
	        // A null convertView means there is no recycled row, so a new one is inflated and its
	        // child views are looked up once and cached in the holder; reused rows skip
	        // findViewById.
	        if (convertView == null) {
	        	
	        	holder = new ViewHolder();
	        	convertView = this.mInflater.inflate(R.layout.notify_message_list_item, null);
	        	
	        	holder.userHead = (ImageView)convertView.findViewById(R.id.terminal_head_icon);
	        	holder.readStatus = (ImageView)convertView.findViewById(R.id.read_status_v);
	        	holder.createuser = (TextView)convertView.findViewById(R.id.notify_msg_title);
	        	holder.messageTime = (TextView)convertView.findViewById(R.id.notify_msg_createTime);
	        	holder.notifyMsgContent = (TextView)convertView.findViewById(R.id.notify_msg_content);
		        convertView.setTag(holder);
		    }else {
			    holder = (ViewHolder)convertView.getTag();
		    }
	        final NotifyVO item = this.data.get(position);
	        
	        
        	holder.userHead.setImageResource(R.drawable.header);
        	
        	holder.createuser.setText(item.getCreateUser());
	        // Keeps the text after the first space, e.g. "day 09:30" gives "09:30"; a value with
	        // no space throws ArrayIndexOutOfBoundsException, which the catch below absorbs, so
	        // the content text is not set for that row.
	        holder.messageTime.setText(item.getCreatetime().split(" ")[1]);
	        System.out.println(item.getContent());
	        // Content is stored Base64 encoded; the decoded bytes become a String in the platform
	        // default charset.
	        holder.notifyMsgContent.setText(new String(Base64Util.decode(item.getContent())));
	        
	        
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					
				}
			});
	        
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
	        db.close();
		}
        return convertView;
	}
	
	public int getCount() {
        return this.data.size();
    }

	public NotifyVO getItem(int position) {
        return this.data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }
    
    class ViewHolder {
    	public ImageView userHead;
    	public ImageView readStatus;
    	public TextView createuser;
    	public TextView messageTime;
    	public TextView notifyMsgContent;
    }
    
}
