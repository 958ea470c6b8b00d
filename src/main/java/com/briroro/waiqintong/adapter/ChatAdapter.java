/*
 * Builds chat bubbles for a conversation's IMessageVO list, using chat_out for messages whose
 * reseType is "SE" and chat_in for all others. getView inflates a new view for every position and
 * hands it, with a fresh ViewHolder, to ChatmessageUtil to fill in the message. This class then
 * loads the sender's portrait into the text, voice and image avatar slots. For outgoing messages
 * the portrait comes from the Global terminal fields. For incoming ones it is looked up in the
 * local DBService, which also supplies the details shown when an avatar is tapped.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.ChatmessageUtil;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.vo.IMessageVO;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<IMessageVO> {

	private LayoutInflater mInflater;
	private List<IMessageVO> data;	

	/**
	 * Shared by the bubble-filling helper calls and the incoming-sender lookup.
	 */
	private DBService dbService;
	private Context context;
	/**
	 * Passed to ChatmessageUtil along with each message.
	 */
	private int screenWidth;

	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
	
	/**
	 * Replaced with a new instance on every getView call, then stored as the returned view's tag.
	 */
	private ViewHolder holder;

	public ChatAdapter(Context context, int textViewResourceId,
			List<IMessageVO> objects, int screenWidth) {

		super(context, textViewResourceId, objects);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		data = objects;
		dbService = new DBService(context);
		this.screenWidth = screenWidth;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IMessageVO message = data.get(position);
		System.out.println("---------消息内容是:" + message.getContent());
		System.out.println("---------消息类型是:" + message.getMsgType());
	
		// convertView is ignored, so each position gets a newly inflated view and holder.
		holder = new ViewHolder();
		final View view;
		boolean isSend = "SE".equals(message.getReseType());
		if (isSend) {//发出
			view = mInflater.inflate( R.layout.chat_out, null);
			// The holder's avatar fields are read only after this call, which receives both the
			// holder and the inflated view.
			ChatmessageUtil.sendMessage(screenWidth, holder, view, context, message, dbService, asyncImageLoader);
			try {
				// Own portrait: the same path goes to all three avatar slots, keyed by the own
				// server id, and a null or empty path uses the header drawable instead.
				String topImagePath = Global.getTerminalTopimage();
				Long contactID = Global.getTerminalServerID();
				if (topImagePath != null && !"".equals(topImagePath)) {
					asyncImageLoader.loadPortrait(contactID,new URL(
								"http://files.example/fserver/topimg/" + topImagePath), holder.textUserTopImage);
					asyncImageLoader.loadPortrait( contactID,new URL(
							"http://files.example/fserver/topimg/" + topImagePath), holder.voiceUserTopImage);
					asyncImageLoader.loadPortrait(contactID,new URL(
							"http://files.example/fserver/topimg/" + topImagePath), holder.imageUserTopImage);
				} else {
					holder.textUserTopImage
							.setImageResource(R.drawable.header);
					holder.voiceUserTopImage
							.setImageResource(R.drawable.header);
					holder.imageUserTopImage
							.setImageResource(R.drawable.header);
				}
				
			} catch (Exception e) {
				// A failed portrait load is only printed; the bubble view is still returned.
				e.printStackTrace();
			}
		} else {//来自其他人的消息
			view = mInflater.inflate(R.layout.chat_in, null);
			ChatmessageUtil.receiveMessage(screenWidth, holder, view, context, message, dbService, asyncImageLoader);
			// The database is opened before the sender is looked up by the message's terminal id.
			dbService.open();
			try {
				final MobileTerminalVO mobileTerminal = dbService
						.findContactByID(message.getTerminalID());
				// A missing contact, or a null or empty portrait path, falls back to the default
				// header drawable in all three slots.
				if (mobileTerminal != null	&& mobileTerminal.getTopimg() != null && !mobileTerminal.getTopimg().equals("")) {
					asyncImageLoader.loadPortrait(mobileTerminal.getServerID(),
							new URL("http://files.example/fserver/topimg/"
									+ mobileTerminal.getTopimg()),
							holder.textUserTopImage);
					asyncImageLoader.loadPortrait(
							mobileTerminal.getServerID(), new URL(
									"http://files.example/fserver/topimg/"
											+ mobileTerminal.getTopimg()),
							holder.voiceUserTopImage);
					asyncImageLoader.loadPortrait(
							mobileTerminal.getServerID(), new URL(
									"http://files.example/fserver/topimg/"
											+ mobileTerminal.getTopimg()),
							holder.imageUserTopImage);
				} else {
					holder.textUserTopImage.setImageResource(R.drawable.header);
					holder.voiceUserTopImage.setImageResource(R.drawable.header);
					holder.imageUserTopImage.setImageResource(R.drawable.header);
				}
				// The database is closed here and again in the finally block, where the second
				// close sits in its own try so any exception from it is dropped.
				dbService.close();
				
				// unknown senders have no contact details to show
				if (mobileTerminal != null) {
				// Each of the three avatar slots opens the same contact-detail screen, passing the
				// server id, name, nickname, portrait path, mobile number and signature of the
				// captured final contact.
				holder.textUserTopImage.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Briroro.getInstance()
								.showContactDetail(
										context,
										mobileTerminal.getServerID(),
										mobileTerminal.getTerminal_name(),
										mobileTerminal.getNicke(),
										mobileTerminal.getTopimg(),
										mobileTerminal.getMobile(),
										mobileTerminal.getAutograph());
					}								
				});
				holder.voiceUserTopImage.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Briroro.getInstance()
								.showContactDetail(
										context,
										mobileTerminal.getServerID(),
										mobileTerminal.getTerminal_name(),
										mobileTerminal.getNicke(),
										mobileTerminal.getTopimg(),
										mobileTerminal.getMobile(),
										mobileTerminal.getAutograph());
					}								
				});
				holder.imageUserTopImage.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Briroro.getInstance()
								.showContactDetail(
										context,
										mobileTerminal.getServerID(),
										mobileTerminal.getTerminal_name(),
										mobileTerminal.getNicke(),
										mobileTerminal.getTopimg(),
										mobileTerminal.getMobile(),
										mobileTerminal.getAutograph());
					}								
				});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					dbService.close();
				} catch (Exception ef) {
				}
			}
		}
		view.setTag(holder);//设置标记
		return view;//返回视图
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public IMessageVO getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position is returned as the id.
		return arg0;
	}

	/**
	 * Public because ChatmessageUtil, in another package, takes it as an argument. One holder type
	 * carries the fields for text, image and voice bubbles alike.
	 */
	public class ViewHolder {
		public ImageView textUserTopImage, textFailed, imagePlayView,
				imageFailed, voicePlayView, voiceFailed, voiceIsread,imageUserTopImage,
				voiceUserTopImage;
		public TextView textContentView,imageTimeView,voiceTimeView,voiceLengthText;
		public RelativeLayout textMessageLayout,imageMessageLayout,voiceMessageLayout;
	}

	
}
