package com.briroro.waiqintong.tcp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.services.BackstageService;
import com.briroro.waiqintong.services.CommandExecute;
import com.briroro.waiqintong.tools.JsonUtils;

import org.json.JSONObject;

/**
 * TCP读线程
 */
public class TCPClientReadThread implements Runnable {
	
	private NotificationManager nm;
	
	private PowerManager.WakeLock wakeLock ;
	
	private Context ctx ;
	
	public TCPClientReadThread(Context ctxs){
		this.ctx = ctxs ;
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TCPClientReadThread.class.getName());//获取电源锁
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The constructor starts the reader at once, so each new instance runs its own endless
		// polling loop.
		new Thread(this).start();
	}
	
	public void run() {
		// The wake lock is acquired once and never released, because the loop below never exits.
		wakeLock.acquire();
		while(true){
			try {
				SystemClock.sleep(1000);
				SocketChannelUtil.getInstance(ctx).receive() ;
				// A frame runs from the first "{\"body\"" up to the first "}eof"; if "}eof" comes
				// before the start marker, end+4 is below start and substring throws, which the
				// catch below swallows.
				while( BackstageService.messagebuffer.length() > 0 && BackstageService.messagebuffer.indexOf("{\"body\"" ) > -1 && BackstageService.messagebuffer.indexOf("}eof" )> -1){
					int start = BackstageService.messagebuffer.indexOf("{\"body\"" ) ;
					int end = BackstageService.messagebuffer.indexOf("}eof" ) ;
					// The 4 extra characters keep the "}eof" terminator in the command, e.g. start
					// 0 and "}eof" at 20 give a 24-character string.
					String command = BackstageService.messagebuffer.substring(start , end+4) ;
					// Removing the frame before executing it means a frame that fails to parse is
					// dropped rather than retried.
					BackstageService.messagebuffer.delete(start , end+4) ;
					System.out.println("----截取的指令是:"+command);
					System.out.println("----剩余的内容是:"+BackstageService.messagebuffer.toString());
					if(command.length() <= 0 ){
						break ;
					}
					executeCommand(command) ;
					// Each command is followed by a 2-second pause, so a burst of 5 frames takes
					// at least 10 seconds to drain.
					SystemClock.sleep(2000) ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	//处理数据
	private void executeCommand(String fmtCommand){
		System.out.println("-----准备执行指令:"+fmtCommand);
		try{
			// The command still ends in "eof" here; the JSON parse depends on JSONObject ignoring
			// text after the closing brace.
			JSONObject obj = new JSONObject(fmtCommand) ;
			// Frames without a "type" key, or with a type not listed below, are dropped silently
			// and get no acknowledgement.
			if(obj.has("type")){
				String type = obj.getString("type") ;
				if ("WORKLOG_REQ".equals(type)) {
					CommandExecute.workReq(ctx , nm , fmtCommand) ;
					// The acknowledgement is sent only after the handler returns; if the handler
					// throws, no acknowledgement is sent.
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("WORKLOG_REP".equals(type)) {
					CommandExecute.workRep(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("NOTIFY".equals(type)) {
					CommandExecute.notifyMessage(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("AUDIT_REQ".equals(type)) {
					CommandExecute.auditReq(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("AUDIT_REP".equals(type)) {
					CommandExecute.auditRep(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("AUDIT_DVH".equals(type)) {
					CommandExecute.auditDvh(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("WORKTASK".equals(type)) {
					CommandExecute.workTask(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("PLAN_NEW".equals(type)) {
					CommandExecute.visitNew(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("AUDIT_VIS".equals(type)) {
					CommandExecute.auditVis(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("ASYNC_LOCATION".equals(type)) {
					 // ASYNC_LOCATION is answered by broadcast rather than sendMsgok, passing the
					 // body as the session id.
					 String sessionid  = JsonUtils.getString("body", fmtCommand);
					 Intent mIntent = new Intent("send_message_to_server"); 
					 mIntent.putExtra("name", 3);
					 mIntent.putExtra("sessionid", sessionid);
					//发送广播 
					 ctx.sendBroadcast(mIntent); 
				}else if ("TEXT".equals(type)) {
					CommandExecute.newTextMessage(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("IMAGE".equals(type)) {
					CommandExecute.newImageMessage(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("AUDIO".equals(type)) {
					CommandExecute.newAuditMessage(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("VERSION".equals(type)) {
					CommandExecute.newVersion(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if("KEEP_ALIVE".equals(type)){
					//接受心跳包
					Global.IS_CONNECT_LINK = true ;
				}else if("PLAN_HANDLER".equals(type)){
					CommandExecute.newVisitHandle(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if("PLAN_HANDLER_RESULT".equals(type)){
					CommandExecute.visitHandleResult(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("PALING".equals(type)) {
					CommandExecute.newAlarm(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}else if ("NOTIFY_MELDETRO".equals(type)) {
					CommandExecute.newUnreadMeldetro(ctx , nm , fmtCommand) ;
					SocketChannelUtil.getInstance(ctx).sendMsgok(fmtCommand);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
