package com.briroro.waiqintong.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.adapter.ChatAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.vo.IMessageVO;

import java.net.URLEncoder;

/**
 * 聊天信息工具类
 *
 */
public class ChatmessageUtil{
	
	/**
	 * 通知服务器信息类
	 * @param content
	 */
	public static void sendSocketContent(String content){
		try {
			content = URLEncoder.encode(content, "UTF-8") ;
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The content is sent as a URL query parameter, so it must be URL-encoded first; if
		// encoding fails, the raw text is sent.
		String url = "http://chat.example:7900/socket?socketstr="+content ;
		String result = HttpUtil.getInstance().requestURL(url) ;
		System.out.println("---------------------请求的URL是:"+url);
		System.out.println("---------------------发送返回的结果是:"+result);
	}
	

	
	/**
	 * Shared by incoming-message rows: binds the holder's views, shows exactly one of the text,
	 * voice or image layouts and sets click actions.
	 */
	public static void receiveMessage(final int screenWidth , final ChatAdapter.ViewHolder holder , View convertView  , final Context context , final IMessageVO message , final DBService dbService , AsyncImageLoader asyncImageLoader ){
			try {
				holder.textMessageLayout = (RelativeLayout)convertView.findViewById(R.id.text_message_layout);
				holder.textUserTopImage = (ImageView)convertView.findViewById(R.id.text_user_top_icon);
				holder.textContentView = (TextView)convertView.findViewById(R.id.text_message_content);
				// The text bubble is at least one seventh of the screen width minus 10, e.g. 720
				// px gives 92 px.
				holder.textContentView.setMinimumWidth(screenWidth/7 - 10) ;
				holder.voiceMessageLayout = (RelativeLayout)convertView.findViewById(R.id.voice_message_layout);
				holder.voiceUserTopImage = (ImageView)convertView.findViewById(R.id.voice_user_top_icon);
				holder.voicePlayView = (ImageView)convertView.findViewById(R.id.voice_play_icon);
				holder.voiceLengthText = (TextView)convertView.findViewById(R.id.voice_length_view);
				holder.voiceTimeView = (TextView)convertView.findViewById(R.id.voice_time_view);
				holder.voiceIsread = (ImageView)convertView.findViewById(R.id.voice_msg_isread);
				holder.imageMessageLayout = (RelativeLayout)convertView.findViewById(R.id.image_message_layout);
				holder.imageUserTopImage = (ImageView)convertView.findViewById(R.id.image_user_top_icon);
				holder.imageTimeView = (TextView)convertView.findViewById(R.id.image_time_view);
				holder.imagePlayView = (ImageView)convertView.findViewById(R.id.image_view);
				// Any msgType other than TEXT or AUDIO falls through to the image layout, with the
				// content treated as an image file path.
				if("TEXT".equals(message.getMsgType())){
					holder.textMessageLayout.setVisibility(View.VISIBLE);
					holder.voiceMessageLayout.setVisibility(View.GONE);
					holder.imageMessageLayout.setVisibility(View.GONE);
					holder.textContentView.setText("["+message.getCtime()+"]"+"\r\n"+message.getContent());
				}else if("AUDIO".equals(message.getMsgType())){
					holder.textMessageLayout.setVisibility(View.GONE);
					holder.voiceMessageLayout.setVisibility(View.VISIBLE);
					holder.imageMessageLayout.setVisibility(View.GONE);
					holder.voiceTimeView.setText(message.getCtime());
					holder.voiceLengthText.setText(message.getLength()+"″");
					// Only "Y" counts as read; any other value, including null, shows the unread
					// marker.
					if("Y".equals(message.getReadStatus())){
						holder.voiceIsread.setVisibility(View.GONE) ;
					}else{
						holder.voiceIsread.setVisibility(View.VISIBLE) ;
					}
					// The listener is set on the whole row, so a recycled row that later shows
					// text or an image keeps this audio click handler.
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dbService.open() ;
							try {
								// The row is marked read before playback starts, so it stays
								// marked read even if the audio fails to play.
								holder.voiceIsread.setVisibility(View.GONE) ;
								dbService.updateIMessageReadStatus(message.getId() , "Y") ;
								dbService.close() ;
								MediaPlayer player = new MediaPlayer();
								// The message content holds the audio source path for AUDIO
								// messages.
								player.setDataSource(message.getContent());
								player.prepare();
								player.start();
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								try {
									// close() runs a second time here so the database is closed
									// even when the update throws; errors from this extra close
									// are ignored.
									dbService.close() ;
								}catch (Exception e2) {
								}
							}
						}
					});
				}else{
					holder.textMessageLayout.setVisibility(View.GONE);
					holder.voiceMessageLayout.setVisibility(View.GONE);
					holder.imageMessageLayout.setVisibility(View.VISIBLE);
					holder.imageTimeView.setText(message.getCtime());
					System.out.println("---------------------------------文件地址是:" + message.getContent());
					// Images are loaded at 100x100 into the row.
					BitmapDrawable bitmap = LocalMemory.getDrawable(message.getContent() , 100 , 100) ;
					holder.imagePlayView.setBackgroundDrawable(bitmap) ;
					holder.imagePlayView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Briroro.getInstance().iMessageImageViewActivity(context, message.getContent());
						}
					}) ;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * 发送消息
	 * @param screenWidth
	 * @param holder
	 * @param convertView
	 * @param context
	 * @param message
	 * @param dbService
	 * @param asyncImageLoader
	 */
	public static void sendMessage(int screenWidth , ChatAdapter.ViewHolder holder , View convertView ,final Context context , final IMessageVO message , DBService dbService  , AsyncImageLoader asyncImageLoader ){
			// Same binding as receiveMessage for the sender's own rows, except audio has no
			// read-status marker or database update.
			try {
				System.out.println("---------消息内容是:"+message.getContent());
				holder.textMessageLayout = (RelativeLayout)convertView.findViewById(R.id.text_message_layout);
				holder.textUserTopImage = (ImageView)convertView.findViewById(R.id.text_user_top_icon);
				holder.textContentView = (TextView)convertView.findViewById(R.id.text_message_content);
				holder.textContentView.setMinimumWidth(screenWidth/7 - 10) ;
				holder.voiceMessageLayout = (RelativeLayout)convertView.findViewById(R.id.voice_message_layout);
				holder.voiceUserTopImage = (ImageView)convertView.findViewById(R.id.voice_user_top_icon);
				holder.voicePlayView = (ImageView)convertView.findViewById(R.id.voice_play_icon);
				holder.voiceLengthText = (TextView)convertView.findViewById(R.id.voice_length_view);
				holder.voiceTimeView = (TextView)convertView.findViewById(R.id.voice_time_view);
				holder.voiceIsread = (ImageView)convertView.findViewById(R.id.voice_msg_isread);
				holder.imageMessageLayout = (RelativeLayout)convertView.findViewById(R.id.image_message_layout);
				holder.imageUserTopImage = (ImageView)convertView.findViewById(R.id.image_user_top_icon);
				holder.imageTimeView = (TextView)convertView.findViewById(R.id.image_time_view);
				holder.imagePlayView = (ImageView)convertView.findViewById(R.id.image_view);
				//判断是什么消息类型，显示不同的布局
				if("TEXT".equals(message.getMsgType())){
					holder.textMessageLayout.setVisibility(View.VISIBLE);
					holder.voiceMessageLayout.setVisibility(View.GONE);
					holder.imageMessageLayout.setVisibility(View.GONE);
					holder.textContentView.setText("["+message.getCtime()+"]"+"\r\n"+message.getContent());
				}else if("AUDIO".equals(message.getMsgType())){
					holder.textMessageLayout.setVisibility(View.GONE);
					holder.voiceMessageLayout.setVisibility(View.VISIBLE);
					holder.imageMessageLayout.setVisibility(View.GONE);
					holder.voiceTimeView.setText(message.getCtime());
					holder.voiceLengthText.setText(message.getLength()+"″");
					// Each click creates a new MediaPlayer, and nothing here releases it.
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							try {
								MediaPlayer player = new MediaPlayer();
								player.setDataSource(message.getContent());
								player.prepare();
								player.start();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}else{
					holder.textMessageLayout.setVisibility(View.GONE);
					holder.voiceMessageLayout.setVisibility(View.GONE);
					holder.imageMessageLayout.setVisibility(View.VISIBLE);
					holder.imageTimeView.setText(message.getCtime());
					System.out.println("---------------------------------文件地址是:" + message.getContent());
					BitmapDrawable bitmap = LocalMemory.getDrawable(message.getContent() , 100 , 100) ;
					holder.imagePlayView.setBackgroundDrawable(bitmap) ;
					holder.imagePlayView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Briroro.getInstance().iMessageImageViewActivity(context, message.getContent());
						}
					}) ;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
}
