/*
 * Renders visit messages, resolving each row's author terminal and customer through the local
 * DBService, which getView opens on entry and closes in finally. A found terminal supplies the
 * portrait, loaded asynchronously by terminal ID or falling back to the default header, and the
 * row title of the terminal name followed by a fixed suffix. The row also shows the time part of
 * the creation timestamp and the Base64-decoded content. Long-pressing the content stores the
 * decoded text in the shared message field and opens a dialog whose copyListener puts that text on
 * the clipboard and shows a toast.
 */
package com.briroro.waiqintong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.vo.ClientsVO;
import com.briroro.waiqintong.vo.MobileTerminalVO;
import com.briroro.waiqintong.vo.VisitMessageVO;

import java.net.URL;
import java.util.List;

public class VisitMessageAdapter extends ArrayAdapter<VisitMessageVO>{
	
	private LayoutInflater mInflater;
	private List<VisitMessageVO> data;
	private DBService db = null;
	private AsyncImageLoader asyncImageLoader = null;
	/**
	 * Kept for the clipboard service, the dialog builder and the toast, all used after
	 * construction.
	 */
	private Context ctx = null;
	
	public VisitMessageAdapter(Context ctx, int textViewResourceId,List<VisitMessageVO> data){
		super(ctx, textViewResourceId, data);
		this.mInflater = LayoutInflater.from(ctx);
		this.data = data;
		this.ctx = ctx;
		db = new DBService(ctx);
		this.asyncImageLoader = AsyncImageLoader.getInstance();
	}
	/**
	 * Written by a row's long-click handler and read by copyListener, so a copy always takes the
	 * text of the row pressed last.
	 */
	private String message;
	/**
	 * A single listener serves every dialog; each item in R.array.copyFrom copies, because the
	 * which index is ignored.
	 */
	DialogInterface.OnClickListener copyListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);  
			clip.setText(message);  
			System.out.println("复制了什么:" + message);
			BriroroToast.show(ctx, "文本已复制到剪贴板");
			
		}

	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Opened before the try so the finally close always runs against an open service; any
		// failure while binding is printed and the row is returned as far as it got.
		db.open();
		try{
		    ViewHolder holder;
	        if (convertView == null) {
	        	holder = new ViewHolder();
	        	convertView = this.mInflater.inflate(R.layout.visit_message_list_item, null);

	        	holder.userHead = (ImageView)convertView.findViewById(R.id.terminal_head_icon);
	        	holder.readStatus = (ImageView)convertView.findViewById(R.id.read_status_v);
	        	
	        	holder.typeNameView = (TextView)convertView.findViewById(R.id.worklog_msg_type_name);
	        	holder.messageTime = (TextView)convertView.findViewById(R.id.worklog_msg_createTime);
	        	holder.worklogMsgContent = (TextView)convertView.findViewById(R.id.worklog_msg_content);
	        	holder.handleContentLayout = (LinearLayout)convertView.findViewById(R.id.worklog_msg_linearlayout);
	        	holder.handleNameView = (TextView)convertView.findViewById(R.id.handler_name);
	        	holder.customer_name = (TextView)convertView.findViewById(R.id.customer_name);

	        	convertView.setTag(holder);
		    }else {
			    holder = (ViewHolder)convertView.getTag();
		    }
	        final VisitMessageVO item = this.data.get(position);

	        StringBuffer typeTitle = new StringBuffer();
	        
	        Long terminalID = item.getTerminalID();
	        // Two database lookups run for every row bound, one by terminal ID and one by customer
	        // ID.
	        MobileTerminalVO terminal = db.findContactByID(terminalID);
	        ClientsVO vo = db.findClientsByID(item.getCustomID());
	        // The customer name is written only when a client record exists.
	        if(vo != null){
	        	holder.customer_name.setText(vo.getName());
	        }
	        // With no terminal found, the row gets the default icon and typeTitle stays empty, so
	        // the title text is cleared.
	        if(terminal != null){
	        	String topImg = terminal.getTopimg();
	        	if(topImg != null && !"".equals(topImg)){
	        		// The URL is a fixed server prefix plus the stored image name; a malformed URL
	        		// throws and skips the rest of the binding through the catch.
	        		asyncImageLoader.loadPortrait(terminalID, new URL("http://fileserver.example/fserver/topimg/"+topImg), holder.userHead);
	        	}else{
	        		holder.userHead.setImageResource(R.drawable.header);
	        	}
	        	typeTitle.append(terminal.getTerminal_name()).append("的拜访记录");
	        }else{
	        	holder.userHead.setImageResource(R.drawable.header);
	        }
	        holder.typeNameView.setText(typeTitle.toString());
	        
	        // Keeps the text after the first space of the creation time; a value with no space
	        // throws and leaves the content unset.
	        holder.messageTime.setText(item.getCreatetime().split(" ")[1]);
	        holder.worklogMsgContent.setText(new String(Base64Util.decode(item.getContent())));
			holder.worklogMsgContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {

					// Decoded again at press time rather than captured from the bound text, using
					// the final item of this bind.
					message = new String(Base64Util.decode(item.getContent()));

					AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
					dialog.setTitle("操作选项");
					dialog.setItems(R.array.copyFrom, copyListener);

					AlertDialog alertDialog = dialog.create();
					alertDialog.show();
					
					// Returning false reports the long click as not consumed.
					return false;
				}
				
			});
	        
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
	        // Runs even after an exception, so every open in getView is matched.
	        db.close();
		}
        return convertView;
	}
	

	public int getCount() {
        return this.data.size();
    }

	public VisitMessageVO getItem(int position) {
        return this.data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }
    
    
    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
    	public TextView typeNameView;
    	public ImageView userHead;
    	public ImageView readStatus;
    	public TextView messageTime;
    	public TextView worklogMsgContent;
    	public LinearLayout handleContentLayout;
    	public TextView handleNameView;
    	
    	public TextView customer_name;
    }
    
}
