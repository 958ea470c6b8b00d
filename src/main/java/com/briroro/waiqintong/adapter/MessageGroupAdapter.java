/*
 * Lists message groups such as work logs, notifications, applications, tasks, visits, fence alarms
 * and chats, each with an icon, title, unread badge, relative time and last content, and opens the
 * matching screen on tap. For chat groups getView opens the local contact database, resolves the
 * other party's portrait or a group icon and the member names, then closes it. Times are measured
 * against the moment the adapter was created.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.TimeUtil;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.MessageGroup;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageGroupAdapter extends ArrayAdapter<MessageGroup>{
	private LayoutInflater mInflater;
	private List<MessageGroup> data;
	private Context ctx;
	
	/**
	 * Set once at construction, so relative times on rows stay anchored to that moment until a new
	 * adapter is made.
	 */
	Date nowdate=new Date();
	
	private DBService db;
	private AsyncImageLoader asyncImageLoader;

	public MessageGroupAdapter(Context context, int textViewResourceId, List<MessageGroup> aData){
		super(context, textViewResourceId, aData);
		ctx=context;
		asyncImageLoader = AsyncImageLoader.getInstance();
		mInflater = LayoutInflater.from(context);
		this.data = aData;
		db=new DBService(ctx);
	}
	
	
	/**
	 * Only delegates to the base class.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_group_list_item, null);
			holder.groupType = (ImageView) convertView.findViewById(R.id.message_group_type_icon);
			holder.numberView = (TextView) convertView.findViewById(R.id.message_group_count_number_view);
			holder.typeNameView = ((TextView) convertView.findViewById(R.id.message_type_name_view));
			holder.messageTime = ((TextView) convertView.findViewById(R.id.message_group_createtime));
			holder.lastContent = ((TextView) convertView.findViewById(R.id.message_group_content));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MessageGroup item=data.get(position);
		
		final String type=item.getType();
		int noread = item.getNoread();
		
		// Each known type picks a fixed icon and title; a type with no branch leaves the recycled
		// row's icon and title unchanged.
		if("WORKLOG".equals(type)){
			holder.groupType.setImageResource(R.drawable.worklog_message);
			holder.typeNameView.setText("工作日志");
		}else if("NOTIFY".equals(type)){
			holder.groupType.setImageResource(R.drawable.notify);
			holder.typeNameView.setText("系统通知");
		}else if("AUDIT".equals(type)){
			holder.groupType.setImageResource(R.drawable.apply);
			holder.typeNameView.setText("申请信息");
		}else if("WORKTASK".equals(type)){
			holder.groupType.setImageResource(R.drawable.worktask);
			holder.typeNameView.setText("工作任务");
		}else if("PLANNEW".equals(type)){
			holder.groupType.setImageResource(R.drawable.visitpoi);
			holder.typeNameView.setText("拜访计划");
		}else if("VISIT".equals(type)){
			holder.groupType.setImageResource(R.drawable.visitpoi);
			holder.typeNameView.setText("拜访记录");
		}else if("IMESSAGE".equals(type)){
			// Opened for this row only and closed in finally, even when a lookup throws.
			db.open();
			try {
				String key=item.getKey();
				String[] keyParts=key.split(",");
				// A key with at most two comma-separated ids is treated as a one-to-one chat: the
				// first id that isn't this terminal's own becomes the contact, e.g. key "12,34"
				// with own id 12 gives 34.
				if(keyParts.length<=2){
					String[] terminArray=key.split(",");
					String myTerminal = String.valueOf(Global.getTerminalServerID());
			
					String userTerminal="";
					for(int i=0;i<terminArray.length;i++){
						if(!terminArray[i].equals(myTerminal)){
							userTerminal=terminArray[i];
							break;
						}
					}
					
					// If every id equals the own id, userTerminal stays empty, Long.valueOf
					// throws, and the catch skips both the portrait and the title.
					MobileTerminalVO default_contact_vo=db.findContactByID(Long.valueOf(userTerminal));
					if (default_contact_vo!=null&&default_contact_vo.getTopimg()!=null&&!default_contact_vo.getTopimg().equals("")) {
						asyncImageLoader.loadPortrait(default_contact_vo.getServerID(), new URL("http://files.example/fserver/topimg/"+default_contact_vo.getTopimg()), holder.groupType);
					}else {
						holder.groupType.setImageResource(R.drawable.header);
					}
				}
				else{
					// More than two ids means a group chat, shown with the group icon.
					holder.groupType.setImageResource(R.drawable.imsggroup);
				} 
				// The title is the names the database resolves for the whole key.
				String names=db.findContactNameByID(key);
				holder.typeNameView.setText(names);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.close();
			}
		}else if("PALING".equals(type)){
			holder.groupType.setImageResource(R.drawable.alarm);
			holder.typeNameView.setText("栅栏告警");
		}
		
		// The unread badge appears only for a positive count.
		if(noread>0){
			holder.numberView.setVisibility(View.VISIBLE);
			holder.numberView.setText(noread+"");
		}else{
			holder.numberView.setVisibility(View.GONE);
		}
		
		Date createdate = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			createdate = simpleDateFormat.parse(item.getCreatetime());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// TimeUtil returns the string "false" when no relative form applies, and then the raw
		// createtime text is shown instead.
		String timeresult=TimeUtil.DistanceOfTime(createdate, nowdate);
		if(timeresult.equals("false")){
			holder.messageTime.setText(item.getCreatetime());
		}else{
			holder.messageTime.setText(timeresult);
		}
		holder.lastContent.setText(item.getLastContent());
		
		// A tap dispatches on the same type strings, passing the group id; chats also pass the
		// key, VISIT passes the id as text, and types with no branch do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if("WORKLOG".equals(type)){
					Windows.getInstance().goWorklogMessageListActivity(ctx, item.getId());
				}else if("NOTIFY".equals(type)){
					Windows.getInstance().goNotifyMessageListActivity(ctx, item.getId());
				}else if("AUDIT".equals(type)){
					Windows.getInstance().goAuditActivity(ctx, item.getId());
				}else if("WORKTASK".equals(type)){
					Windows.getInstance().goWorkTaskActivity(ctx, item.getId());
				}else if("PLANNEW".equals(type)){
					Windows.getInstance().goVisitActivity(ctx, item.getId());
				}else if("IMESSAGE".equals(type)){
					Windows.getInstance().goChatActivity(ctx, item.getId(), item.getKey());
				}else if("PALING".equals(type)){
					Windows.getInstance().goAlarmListActivity(ctx, item.getId());
				}else if("VISIT".equals(type)){
					Windows.getInstance().goVisitMessageActivity(ctx, item.getId().toString());
				}
			}
		});
		
		// Returning false leaves the long press unconsumed.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				
				return false;
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView groupType;
		public TextView numberView;
		public TextView typeNameView;
		public TextView messageTime;
		public TextView lastContent;
	}


	public int getCount() {		
		return data.size();
	}


	public MessageGroup getItem(int position) {
		return data.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	
		
	
}
