/*
 * Turns server push messages into local records and user alerts; each push is a JSON string whose
 * top level carries fields such as fm, to, id, date and body. Every handler except newVersion
 * creates or updates a MessageGroup row, setting its unread count and preview text, and saves the
 * push's own record through DBService or CustomDBService. It then shows a notification that opens
 * a named activity, or, for chat pushes whose conversation is on screen, broadcasts the message to
 * it instead. Twelve handlers do all of this on the calling thread, using the context they are
 * given. Five (visitNew, auditVis, newVisitHandle, workRep, workReq) pass their payload through
 * inTurn to an AsyncDataLoader callback that reads the static ctx, nmanger and payload fields.
 * inTurn lets only one of those pushes hold the span from its onStart to the end of its onFinish
 * at a time, and the two visit-plan callbacks also post to the server before saving.
 */
package com.briroro.waiqintong.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.ChatActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.FileBase64;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ApplyVO;
import com.briroro.waiqintong.vo.ClientsContactVO;
import com.briroro.waiqintong.vo.ClientsVO;
import com.briroro.waiqintong.vo.IMessageVO;
import com.briroro.waiqintong.vo.MessageGroup;
import com.briroro.waiqintong.vo.MobileTerminalVO;
import com.briroro.waiqintong.vo.NotifyVO;
import com.briroro.waiqintong.vo.VisitMarkVO;
import com.briroro.waiqintong.vo.VisitMessageVO;
import com.briroro.waiqintong.vo.VisitVO;
import com.briroro.waiqintong.vo.WorkLogVO;
import com.briroro.waiqintong.vo.WorkTaskVO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务指令处理工具类
 *
 */
public class CommandExecute {

	//异步处理时使用的上下文及推送数据
	public static Context ctx=null;
	/**
	 * Notification manager read by the async callbacks when they run. Every entry point that
	 * starts a callback overwrites it, and so does visitHandleResult, together with ctx above.
	 */
	public static NotificationManager nmanger=null;
	/**
	 * Payload of the pending work-log request push. It is written only inside the payload step
	 * that inTurn runs after taking the turn, so worklogReqAsyncCallback reads the push it was
	 * started for.
	 */
	public static String worklogReq=null;
	/**
	 * Payload of the pending work-log reply push, set by workRep through inTurn in the same way as
	 * worklogReq.
	 */
	public static String worklogRep=null;
	public static String auditVisit=null;
	/**
	 * Runs off the calling thread. onStart reads auditVisit, ctx and nmanger when it runs, not
	 * when auditVis was called. auditVis runs each push through inTurn, so a later auditVis call
	 * does not replace the payload a pending run sees.
	 */
	public static AsyncDataLoader.Callback auditVisitAsyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			System.out.println("-----执行任务指令中处理推送");
		}

		@Override
		public void onStart() {
			// Each run opens its own DBService and closes it in finally. Any exception below is
			// caught and printed here, so none escapes into inTurn's wrapper.
			DBService db = new DBService(ctx);
			db.open();
			try {

				SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				//校验消息的类型信息
				MessageGroup group=db.checkMessageGroup("VISIT");
				//信息类型不存在,创建消息类型
				Long fmID=JsonUtils.getLong("fm", auditVisit);
				System.out.println(auditVisit);
				System.out.println(fmID+"********************************");
				MobileTerminalVO terminalVO=db.findContactByID(fmID);
				String userName="";
				String lastContent="";
				// With no local contact for fm, userName and lastContent stay empty strings, so
				// the group preview and all notification texts are empty.
				if(terminalVO!=null){
					userName=terminalVO.getTerminal_name();
					lastContent=userName+"有了新的拜访记录";
				}
				// A VISIT group that does not exist yet is created with noread 0; an existing one
				// with noread 3 is saved with 4. The group is saved on both paths, so its id is
				// always available for the notification extras.
				if(group==null){
					group=new MessageGroup();
					group.setNoread(0);
				}else{
					group.setNoread(group.getNoread()+1);
				}
				group.setCreatetime(sf.format(new Date()));
				group.setLastContent(lastContent);
				System.out.println(lastContent+"=========================================");
				group.setType("VISIT");						
				Long groupID=db.saveMessageGroup(group).getId();
				// visit_content, createtime, serverid_id and custom_id all sit inside the body
				// object, not at the top level of the push.
				JSONObject dataObj=JsonUtils.getJSONObject("body", auditVisit);

				String content=JsonUtils.getString("visit_content", dataObj);
				String time=JsonUtils.getString("createtime", dataObj);
				Long id=JsonUtils.getLong("serverid_id", dataObj);
				Long custom_id=JsonUtils.getLong("custom_id", dataObj);
				// Looks up an existing visit message by serverid_id and reuses it when found,
				// otherwise starts a new one. Every field below is then overwritten from this push
				// before saving.
				VisitMessageVO vo=db.findVisitMessageByID(id);
				if(vo==null){
					vo=new VisitMessageVO();
				}
				// visit_content arrives Base64 encoded and is stored as received; the list decodes it.
				vo.setContent(content);
				vo.setCreatetime(time);
				vo.setCustomID(custom_id);
				vo.setServerID(id);
				vo.setTerminalID(fmID);
				db.saveVisitMessage(vo);

				System.out.println(groupID);
				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("messageGroupID", String.valueOf(groupID));
				String classpath="com.briroro.waiqintong.activity.VisitMessageActivity";
				// The notification targets the activity named by classpath and carries
				// messageGroupID; lastContent fills all three text arguments.
				Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, ctx, nmanger, parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				db.close();
			}
		}

		@Override
		public void onFinish() {
			
		}
	};

	//新拜访计划到达JSON串
	public static String VISITNEW=null;
	/**
	 * Two-phase flow. onStart posts to the server and leaves the reply in visitResult. onFinish
	 * then reads that field and VISITNEW. Both are static; visitNew runs each push through inTurn,
	 * so both belong to the same push.
	 */
	public static AsyncDataLoader.Callback visitNewAsyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// onPrepare runs in inTurn's wrapper before the turn is taken, so it uses whatever ctx
			// the latest entry call set.
			Settings.setSettings(ctx);
			System.out.println("-------新拜访到达异步处理");
		}

		@Override
		public void onStart() {
			// Cleared first so that a reply left over from an earlier push can never be checked as
			// this push's reply.
			visitResult=null;
			try {
				JSONObject jsonObj=JsonUtils.getJSONObject("body", VISITNEW);

				// Here the visit id comes from serverid_id inside body. The approval flow below
				// reads the top-level id instead. org.json's getLong throws when the key is
				// missing or not numeric; that lands in the catch and leaves visitResult null.
				Long serverID=jsonObj.getLong("serverid_id");
				HttpPostService httpPostService;
				httpPostService=new HttpPostService(Global.S2M_SERVER_PATH,ctx);
				String param="";
				// param is a single-quoted JSON-like string carrying the key, the device IMEI and
				// the visit id. It is sent as the "param" entry of the POST parameters.
				param="{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','serverid_id':'"+serverID+"'}";
				System.out.println("---------发送的参数是:"+param);
				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("param", param);
				// If Post throws, visitResult stays null, as set at the start of onStart, so
				// onFinish has no reply to check.
				visitResult=httpPostService.Post("service/poi/getpoiByVisitPoiId", parameter);

			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {

			System.out.println("------------------服务器提交的数据是:"+visitResult);
			DBService db=new DBService(ctx);
			CustomDBService customDb=new CustomDBService(ctx);
			db.open();
			customDb.open();
			try{
				// Only a reply that checkResult accepts leads to any writes. Otherwise this push
				// leaves no visit, group, customer or notification behind.
				boolean submitFlg=Validate.getInstance().checkResult(visitResult, ctx);
				System.out.println("-------------------------返回的结果是:"+submitFlg);
				if(submitFlg){
					// VISITNEW is parsed again rather than carried over from onStart. inTurn keeps
					// it unchanged between the two phases, so it still holds the same push.
					JSONObject jsonObj=JsonUtils.getJSONObject("body", VISITNEW);
					Long serverID=jsonObj.getLong("serverid_id");
					String visitContent=jsonObj.getString("visit_content");
					String createTime=jsonObj.getString("create_time");
					String startTime=jsonObj.getString("start_time");
					String overtTime=jsonObj.getString("over_time");
					String createUser=jsonObj.getString("create_user");
					//保存拜访任务
					VisitVO visit=new VisitVO();
					visit.setContent(visitContent);
					visit.setCreateTime(createTime);
					visit.setCreateUser(createUser);
					visit.setOverTime(overtTime);
					visit.setServerID(serverID);
					visit.setStartTime(startTime);
					// Saved with status and type "1". visitHandleAsyncCallback saves the same
					// shape of record with "0" for both.
					visit.setStatus("1");
					visit.setType("1");
					db.saveVisit(visit);

					SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					//校验消息的类型信息
					MessageGroup group=db.checkMessageGroup("PLANNEW");
					// The notification shows only the creator prefix. The group preview below
					// appends the content decoded.
					String lastContent=createUser+"对您下发了拜访任务:";
					//信息类型不存在,创建消息类型
					if(group==null){
						group=new MessageGroup();
						group.setNoread(0);
					}else{
						group.setNoread(group.getNoread()+1);
					}
					group.setCreatetime(sf.format(new Date()));
					group.setLastContent(lastContent+new String(Base64Util.decode(visitContent)));
					group.setType("PLANNEW");						
					Long groupID=db.saveMessageGroup(group).getId();
					
					//保存拜访任务数据
					JSONArray arrayList=JsonUtils.getJSONArray("data", visitResult);
					for(int i=0;i<arrayList.length();i++){
						JSONObject obj=arrayList.getJSONObject(i);
						Long customId=JsonUtils.getLong("customId", obj);
						String name=JsonUtils.getString("name", obj);
						boolean customFlg=db.checkCustom(customId);//客户不存在则添加
						// When checkCustom reports the customer as present, its stored fields and
						// contacts are not refreshed from the reply; only the visit mark below is
						// added.
						if(!customFlg){
							String telphone=JsonUtils.getString("telphone", obj);
							String faxphone=JsonUtils.getString("faxphone", obj);
							String uri=JsonUtils.getString("uri", obj);
							String address=JsonUtils.getString("address", obj);
							String email=JsonUtils.getString("email", obj);
							String createtime=JsonUtils.getString("createtime", obj);
							String namePinyin=JsonUtils.getString("namePinyin", obj);
							ClientsVO client=new ClientsVO();
							client.setAddress(address);
							client.setCreatetime(createtime);
							client.setEmail(email);
							// The reply's faxphone value is stored as the client's fixed
							// telephone.
							client.setFixedTelephone(faxphone);
							client.setName(name);
							client.setNamePy(namePinyin);
							client.setServerId(customId);
							client.setTelphone(telphone);
							client.setWebsite(uri);
							customDb.saveClients(client);

							// linkmanList is read from the entry's string form. Each contact is
							// tied to its customer by customId, the server id, not by a local row
							// id.
							JSONArray contactList=JsonUtils.getJSONArray("linkmanList", obj.toString());
							for(int j=0;j<contactList.length();j++){
								JSONObject contactObj=contactList.getJSONObject(j);
								Long id=JsonUtils.getLong("id", contactObj);
								String linkname=JsonUtils.getString("linkname", contactObj);
								String linkmobile=JsonUtils.getString("linkmobile", contactObj);
								String officetel=JsonUtils.getString("officetel", contactObj);
								String emails=JsonUtils.getString("email", contactObj);
								String remark=JsonUtils.getString("remark", contactObj);
								
								ClientsContactVO vo=new ClientsContactVO();
								vo.setClientsId(customId);
								vo.setContactName(linkname);
								vo.setEmail(emails);
								// officetel fills both the house phone and the office phone
								// fields; linkmobile goes to the phone number.
								vo.setHousePhone(officetel);
								vo.setOfficePhone(officetel);
								vo.setPhoneNumber(linkmobile);
								vo.setRemarks(remark);
								vo.setServerId(id);
								customDb.saveClientsContact(vo);
							}
						}
						//保存拜访数据
						VisitMarkVO vo=new VisitMarkVO();
						vo.setCustomId(customId);
						vo.setVisitID(serverID);
						vo.setCustomName(name);
						// Sign-in and sign-out times start as empty strings for every customer in
						// the plan.
						vo.setSignInTime("");
						vo.setSignOutTime("");
						db.saveVisitMark(vo);
					}

					//服务器接收到之后,消息推送
					HashMap<String, String> parameter=new HashMap<>();
					parameter.put("messageGroupID", String.valueOf(groupID));
					String classpath="com.briroro.waiqintong.activity.VisitActivity";

					// The notification shows only the creator prefix, while the PLANNEW group
					// preview saved above also carries the decoded content.
					Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, ctx, nmanger, parameter);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				db.close();
				// Both database helpers are closed on every path, including after a JSON or
				// database failure.
				customDb.close();
			}
		}
	};

	//服务器提交的数据
	public static String visitResult=null;
	/**
	 * Payload of the approval-request push, set by newVisitHandle through inTurn.
	 * visitHandlerResult holds the server reply between this flow's onStart and onFinish.
	 */
	public static String VISITHANDLE=null;
	public static String visitHandlerResult=null;
	public static AsyncDataLoader.Callback visitHandleAsyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Settings.setSettings(ctx);
			System.out.println("-------新拜访待审批到达");
		}

		@Override
		public void onStart() {
			// Reset for the same reason as visitResult in the new-visit flow, so a failed post
			// leaves no stale reply to check.
			visitHandlerResult=null;
			try {
				// In this flow the visit id is the top-level id of the push. It is sent to the
				// server and, in onFinish, saved as the VisitVO's server id.
				Long serverId=JsonUtils.getLong("id", VISITHANDLE);

				HttpPostService httpPostService;
				httpPostService=new HttpPostService(Global.S2M_SERVER_PATH,ctx);
				String param="";
				param="{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','serverid_id':'"+serverId+"'}";
				System.out.println("---------发送的参数是:"+param);
				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("param", param);
				visitHandlerResult=httpPostService.Post("service/poi/getpoiByVisitPoiId", parameter);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {

			//***************************
			//首先，根据返回的JSON串查询所关联的客户数据，保存到数据库中
			//根据JSON串在visit表中生成一条新拜访数据
			//根据返回的JSON串在visitMark表中保存新的拜访明细数据
			//***************************
			System.out.println("------------------服务器提交的数据是:"+visitHandlerResult);
			DBService db=new DBService(ctx);
			CustomDBService customDb=new CustomDBService(ctx);
			db.open();
			customDb.open();
			try{
				// As in the new-visit flow, nothing is written unless checkResult accepts the
				// reply.
				boolean submitFlg=Validate.getInstance().checkResult(visitHandlerResult, ctx);
				System.out.println("-------------------------返回的结果是:"+submitFlg);
				if(submitFlg){
					Long serverID=JsonUtils.getLong("id", VISITHANDLE);
					JSONObject jsonObj=JsonUtils.getJSONObject("body", VISITHANDLE);
					String visitContent=jsonObj.getString("visit_content");
					String createTime=jsonObj.getString("create_time");
					String startTime=jsonObj.getString("start_time");
					String overtTime=jsonObj.getString("over_time");
					String createUser=jsonObj.getString("create_user");
					//保存拜访任务
					VisitVO visit=new VisitVO();
					visit.setContent(visitContent);
					visit.setCreateTime(createTime);
					visit.setCreateUser(createUser);
					visit.setOverTime(overtTime);
					visit.setServerID(serverID);
					visit.setStartTime(startTime);
					// Status and type "0" here, against "1" in visitNewAsyncCallback; the other
					// visit fields are filled the same way.
					visit.setStatus("0");
					visit.setType("0");
					db.saveVisit(visit);

					SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					//校验消息的类型信息
					MessageGroup group=db.checkMessageGroup("PLANNEW");
					// The decoded visit content is part of lastContent, so it appears in the
					// notification as well as in the preview. Creator "X" with content decoding to
					// "Y" gives "X的拜访任务待您审批:Y".
					String lastContent=createUser+"的拜访任务待您审批:"+new String(Base64Util.decode(visitContent));
					//信息类型不存在,创建消息类型
					if(group==null){
						group=new MessageGroup();
						group.setNoread(0);
					}else{
						group.setNoread(group.getNoread()+1);
					}
					group.setCreatetime(sf.format(new Date()));
					group.setLastContent(lastContent);
					group.setType("PLANNEW");						
					Long groupID=db.saveMessageGroup(group).getId();

					//保存拜访任务数据
					JSONArray arrayList=JsonUtils.getJSONArray("data", visitHandlerResult);
					for(int i=0;i<arrayList.length();i++){
						JSONObject obj=arrayList.getJSONObject(i);
						Long customId=JsonUtils.getLong("customId", obj);
						String name=JsonUtils.getString("name", obj);
						boolean customFlg=db.checkCustom(customId);//客户不存在则添加
						if(!customFlg){
							String telphone=JsonUtils.getString("telphone", obj);
							String faxphone=JsonUtils.getString("faxphone", obj);
							String uri=JsonUtils.getString("uri", obj);
							String address=JsonUtils.getString("address", obj);
							String email=JsonUtils.getString("email", obj);
							String createtime=JsonUtils.getString("createtime", obj);
							String namePinyin=JsonUtils.getString("namePinyin", obj);
							ClientsVO client=new ClientsVO();
							client.setAddress(address);
							client.setCreatetime(createtime);
							client.setEmail(email);
							client.setFixedTelephone(faxphone);
							client.setName(name);
							client.setNamePy(namePinyin);
							client.setServerId(customId);
							client.setTelphone(telphone);
							client.setWebsite(uri);
							customDb.saveClients(client);

							JSONArray contactList=JsonUtils.getJSONArray("linkmanList", obj.toString());
							for(int j=0;j<contactList.length();j++){
								JSONObject contactObj=contactList.getJSONObject(j);
								Long id=JsonUtils.getLong("id", contactObj);
								String linkname=JsonUtils.getString("linkname", contactObj);
								String linkmobile=JsonUtils.getString("linkmobile", contactObj);
								String officetel=JsonUtils.getString("officetel", contactObj);
								String emails=JsonUtils.getString("email", contactObj);
								String remark=JsonUtils.getString("remark", contactObj);
								
								ClientsContactVO vo=new ClientsContactVO();
								vo.setClientsId(customId);
								vo.setContactName(linkname);
								vo.setEmail(emails);
								vo.setHousePhone(officetel);
								vo.setOfficePhone(officetel);
								vo.setPhoneNumber(linkmobile);
								vo.setRemarks(remark);
								vo.setServerId(id);
								customDb.saveClientsContact(vo);
							}
						}
						//保存拜访数据
						VisitMarkVO vo=new VisitMarkVO();
						vo.setCustomId(customId);
						vo.setVisitID(serverID);
						vo.setCustomName(name);
						vo.setSignInTime("");
						vo.setSignOutTime("");
						db.saveVisitMark(vo);
					}

					//服务器接收到之后,消息推送
					HashMap<String, String> parameter=new HashMap<>();
					parameter.put("messageGroupID", String.valueOf(groupID));
					String classpath="com.briroro.waiqintong.activity.VisitActivity";

					Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, ctx, nmanger, parameter);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				db.close();
				customDb.close();
			}
		}
	};

	public static String VISITHANDLERESULT=null;

	//领导批阅工作日志后的推送处理
	public static AsyncDataLoader.Callback worklogRepAsyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			System.out.println("-----执行任务指令中处理领导批阅后通知填写者终端");
		}

		@Override
		public void onStart() {
			// Runs in the background with its own DBService, which is closed in finally;
			// exceptions are caught and printed here.
			DBService db = new DBService(ctx);
			db.open();
			try {

				SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				//校验消息的类型信息
				MessageGroup group=db.checkMessageGroup("WORKLOG");
				//信息类型不存在,创建消息类型
				Long fmID=JsonUtils.getLong("fm", worklogRep);
				MobileTerminalVO terminalVO=db.findContactByID(fmID);
				String userName="";
				// A known contact named "Z" gives "你填写的工作日志Z进行了批阅". With no contact the text
				// becomes "你填写的工作日志有了批阅".
				String lastContent="你填写的工作日志";
				if(terminalVO!=null){
					userName=terminalVO.getTerminal_name();
					lastContent+=userName+"进行了批阅";
				}else{
					lastContent+="有了批阅";
				}
				if(group==null){
					group=new MessageGroup();
					group.setNoread(0);
				}else{
					group.setNoread(group.getNoread()+1);
				}
				group.setCreatetime(sf.format(new Date()));
				group.setLastContent(lastContent);
				group.setType("WORKLOG");						
				Long groupID=db.saveMessageGroup(group).getId();
				JSONObject dataObj=JsonUtils.getJSONObject("body", worklogRep);

				String handleContent=JsonUtils.getString("handle_content", dataObj);
				String handleTime=JsonUtils.getString("handle_time", dataObj);
				Long id=JsonUtils.getLong("serverid_id", dataObj);
				// Updates the local work log found by serverid_id rather than creating one. The
				// request callback below creates a new record for each push instead.
				WorkLogVO vo=db.findWorklogMessageByID(id);
				vo.setHandleContent(handleContent);
				vo.setHandletime(handleTime);
				// The reviewer is recorded as fm turned into a string; the name is empty when no
				// local contact matches fm.
				vo.setHandlerId(String.valueOf(fmID));
				vo.setHandlerName(userName);
				vo.setViewStatus("V");
				db.saveWorklogMessage(vo);
				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("messageGroupID", String.valueOf(groupID));
				String classpath="com.briroro.waiqintong.activity.WorklogMessageActivity";
				Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, ctx, nmanger, parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				db.close();
			}
		}

		@Override
		public void onFinish() {

		}
	};

	//待批阅工作日志的推送处理
	public static AsyncDataLoader.Callback worklogReqAsyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			System.out.println("-----执行任务指令中准备请求工作日志数据");
		}

		@Override
		public void onStart() {
			// Same layout as the reply callback above: its own DBService closed in finally, and
			// the WORKLOG group updated before the record is saved.
			DBService db = new DBService(ctx);
			db.open();
			try {

				SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				//校验消息的类型信息
				MessageGroup group=db.checkMessageGroup("WORKLOG");
				//信息类型不存在,创建消息类型
				Long fmID=JsonUtils.getLong("fm", worklogReq);
				MobileTerminalVO terminalVO=db.findContactByID(fmID);
				String userName="";
				String lastContent="工作日志待您批阅";
				if(terminalVO!=null){
					userName=terminalVO.getTerminal_name();
					// A known contact "Z" gives "Z的工作日志待您批阅". An unknown sender gives
					// "新的工作日志待您批阅".
					lastContent=userName+"的"+lastContent;
				}else{
					lastContent="新的"+lastContent;
				}
				if(group==null){
					group=new MessageGroup();
					group.setNoread(0);
				}else{
					group.setNoread(group.getNoread()+1);
				}
				group.setCreatetime(sf.format(new Date()));
				group.setLastContent(lastContent);
				group.setType("WORKLOG");						
				Long groupID=db.saveMessageGroup(group).getId();
				JSONObject dataObj=JsonUtils.getJSONObject("body", worklogReq);
				
				String content=JsonUtils.getString("content", dataObj);
				String createtime=JsonUtils.getString("createtime", dataObj);
				String type=JsonUtils.getString("worklog_type", dataObj);
				Long id=JsonUtils.getLong("serverid_id", dataObj);
				// A new record is built for every push and tagged with msgType "WORKLOG_REQ".
				// content, createtime, worklog_type and serverid_id come from body, and the author
				// is fm.
				WorkLogVO vo=new WorkLogVO();
				vo.setMsgType("WORKLOG_REQ");
				vo.setContent(content);
				vo.setCreatetime(createtime);
				vo.setServerId(id);
				vo.setType(type);
				vo.setUserId(fmID);
				vo.setUserName(userName);
				vo.setViewStatus("V");				
				db.saveWorklogMessage(vo);

				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("messageGroupID", String.valueOf(groupID));
				String classpath="com.briroro.waiqintong.activity.WorklogMessageActivity";
				Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, ctx, nmanger, parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				db.close();
			}
		}

		@Override
		public void onFinish() {

		}
	};
	
	/**
	 * 1.检测到新版本的程序
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void newVersion(Context context,NotificationManager nm,String content){
		try {
			// date is read from the top level of the push; the version details are inside body.
			String time=JsonUtils.getString("date", content);
			JSONObject obj=JsonUtils.getJSONObject("body", content);
			String isMust=obj.getString("is_must_update");
			String versionCode=obj.getString("version_code");

			String remark=obj.getString("remark");
			String url=obj.getString("url");
			// Settings keeps the version info as one single-quoted JSON-like string. The remark is
			// stored decoded, while time, flag, version code and url are stored as received.
			Settings.setVersionCode("{'time':'"+time+"','is_must_update':'"+isMust+"','version_code':'"+versionCode+"','remark':'"+new String(Base64Util.decode(remark))+"','url':'"+url+"'}");
			String msg="服务端发布了新的版本,请更新版本。";
			HashMap<String, String> parameter=new HashMap<>();
			String classpath="com.briroro.waiqintong.activity.UpdateActivity";
			// The notification text is the decoded remark. The parameter map is empty, so the
			// update screen is opened without extras.
			Windows.getInstance().showNotification(R.drawable.icon, msg, msg, new String(Base64Util.decode(remark)), classpath, context, nm, parameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * 2.即时聊天语音消息
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void newAuditMessage(Context context,NotificationManager nm,String content){
		// Runs on the calling thread with the context passed in, not through inTurn, so it neither
		// reads nor writes the shared static fields.
		DBService db=new DBService(context);
		db.open();
		try {
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long fmServerID=JsonUtils.getLong("fm", content);
			String to=JsonUtils.getString("to", content);
			String body=JsonUtils.getString("body", content);
			// len is stored as the message length; image and text messages store 0 instead.
			int length=JsonUtils.getInt("len", content);
			//校验消息的发送者
			MobileTerminalVO mTerminal=db.findContactByID(fmServerID);
			String msg="";
			if(mTerminal!=null){
				String name=mTerminal.getTerminal_name();
				msg=name+":发来一段新的语音";
			}else{
				msg="发来一段新的语音";
			}
			//更新合组数据
			String key=Global.getIMessageKEY(fmServerID, to);
			MessageGroup mGroup=db.checkMessageGroupByKEY(key);
			if(mGroup!=null){
				//修改最新的消息
				db.updateMessageGroupByID(msg, mGroup.getId());
				db.updateMessageGroupNoread(mGroup.getNoread()+1, mGroup.getId(),"IMESSAGE");
			}else{
				mGroup=new MessageGroup();
				mGroup.setCreatetime(sf.format(new Date()));
				mGroup.setKey(key);
				mGroup.setLastContent(msg);
				mGroup.setNoread(1);
				mGroup.setType("IMESSAGE");
				mGroup=db.saveMessageGroup(mGroup);
			}
			//对接收到的数据保存成文件
			UUID uuid=UUID.randomUUID();
			String jpgname=uuid.toString()+".mp3";
			//创建文件并返回文件名
			String sdcard=Environment.getExternalStorageDirectory().getAbsolutePath();
			String path=sdcard+"/"+"waiqintong/wav"+"/"+jpgname;
			String dir=sdcard+"/"+"waiqintong/wav";
			// mkdirs creates the missing folder chain. createNewFile then makes an empty file that
			// decoderBase64File fills from the Base64 body.
			if(!new File(dir).exists()){
				new File(dir).mkdirs();
			}
			if(!new File(path).exists())
				new File(path).createNewFile();
			FileBase64.decoderBase64File(body, path);
			//保存消息数据
			IMessageVO vo=new IMessageVO();
			// The stored content is the file path, not the audio data. Audio is saved with
			// readStatus "N", while image and text messages use "Y".
			vo.setContent(path);
			vo.setCtime(sf.format(new Date()));
			vo.setGroupID(mGroup.getId());
			vo.setLength(length);
			vo.setMsgType("AUDIO");
			vo.setReadStatus("N");
			vo.setReseStatus("Y");
			vo.setReseType("RE");
			vo.setTerminalID(fmServerID);
			// saveIMessage returns the new row id, which is copied into vo so the broadcast below
			// carries the saved message with its id.
			Long messageId=db.saveIMessage(vo);
			vo.setId(messageId);
			db.close();
			//当前聊天类型是打开的。应该刷新消息记录页面
			if(Global.WINDOW_STATUS&&mGroup.getId().equals(ChatActivity.messageID)){
				System.out.println("------页面处于打开状态,准备调用通知刷新数据");
				Intent mIntent=new Intent("android.intent.IMESSAGE");
				mIntent.setPackage(context.getPackageName());
				mIntent.putExtra("name", 1);
				mIntent.putExtra("messagevo", vo);
				context.sendBroadcast(mIntent);
			}else{
				System.out.println("------页面未打开,创建通知栏信息");
				// The notification carries the group id and the conversation key, so the chat
				// screen it opens can find this conversation.
				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("message_id",String.valueOf(mGroup.getId()));
				parameter.put("terminal_ids",key);
				String classpath="com.briroro.waiqintong.activity.ChatActivity";
				Windows.getInstance().showNotification(R.drawable.icon, msg, msg, msg, classpath, context, nm, parameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
		
	/**
	 * 3.即时聊天图片消息
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void newImageMessage(Context context,NotificationManager nm,String content){
		// Same flow as newAuditMessage, but the file gets a .jpg name under waiqintong/img and the
		// message is saved with length 0, type IMAGE and readStatus "Y".
		DBService db=new DBService(context);
		db.open();
		try {
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long fmServerID=JsonUtils.getLong("fm", content);
			String to=JsonUtils.getString("to", content);
			String body=JsonUtils.getString("body", content);
			//校验消息的发送者
			MobileTerminalVO mTerminal=db.findContactByID(fmServerID);
			String msg="";
			if(mTerminal!=null){
				String name=mTerminal.getTerminal_name();
				msg=name+":发来一张新的图片";
			}else{
				msg="发来一张新的图片";
			}
			//更新合组数据
			String key=Global.getIMessageKEY(fmServerID, to);
			MessageGroup mGroup=db.checkMessageGroupByKEY(key);
			if(mGroup!=null){
				//修改最新的消息
				db.updateMessageGroupByID(msg, mGroup.getId());
				db.updateMessageGroupNoread(mGroup.getNoread()+1, mGroup.getId(),"IMESSAGE");
			}else{
				mGroup=new MessageGroup();
				mGroup.setCreatetime(sf.format(new Date()));
				mGroup.setKey(key);
				mGroup.setLastContent(msg);
				mGroup.setNoread(1);
				mGroup.setType("IMESSAGE");
				mGroup=db.saveMessageGroup(mGroup);
			}
			//对接收到的数据保存成文件
			UUID uuid=UUID.randomUUID();
			String jpgname=uuid.toString()+".jpg";
			//创建文件并返回文件名
			String sdcard=Environment.getExternalStorageDirectory().getAbsolutePath();
			String path=sdcard+"/"+"waiqintong/img"+"/"+jpgname;
			String dir=sdcard+"/"+"waiqintong/img";
			if(!new File(dir).exists()){
				new File(dir).mkdirs();
			}
			if(!new File(path).exists())
				new File(path).createNewFile();
			FileBase64.decoderBase64File(body, path);
			//保存消息数据
			IMessageVO vo=new IMessageVO();
			vo.setContent(path);
			vo.setCtime(sf.format(new Date()));
			vo.setGroupID(mGroup.getId());
			vo.setLength(0);
			vo.setMsgType("IMAGE");
			vo.setReadStatus("Y");
			vo.setReseStatus("Y");
			vo.setReseType("RE");
			vo.setTerminalID(fmServerID);
			Long messageId=db.saveIMessage(vo);
			vo.setId(messageId);
			db.close();
			//当前聊天类型是打开的。应该刷新消息记录页面			
			if(Global.WINDOW_STATUS&&mGroup.getId().equals(ChatActivity.messageID)){
				System.out.println("------页面处于打开状态,准备调用通知刷新数据");
				Intent mIntent=new Intent("android.intent.IMESSAGE");
				mIntent.setPackage(context.getPackageName());
				mIntent.putExtra("name", 1);
				mIntent.putExtra("messagevo", vo);
				context.sendBroadcast(mIntent);
			}else{
				System.out.println("------页面未打开,创建通知栏信息");
				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("message_id",String.valueOf(mGroup.getId()));
				parameter.put("terminal_ids",key);
				String classpath="com.briroro.waiqintong.activity.ChatActivity";
				Windows.getInstance().showNotification(R.drawable.icon, msg, msg, msg, classpath, context, nm, parameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * 4.即时聊天文本数据
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void newTextMessage(Context context,NotificationManager nm,String content){
		DBService db=new DBService(context);
		db.open();
		try {
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long fmServerID=JsonUtils.getLong("fm", content);
			String to=JsonUtils.getString("to", content);
			String body=JsonUtils.getString("body", content);
			// A body equal to this marker string is dropped before anything is stored. The return
			// still passes through finally, which closes the database.
			if("数据格式异常".equals(body))
				return;
			//更新合组数据
			String key=Global.getIMessageKEY(fmServerID, to);
			MessageGroup mGroup=db.checkMessageGroupByKEY(key);
			if(mGroup!=null){
				//修改最新的消息
				db.updateMessageGroupByID(body, mGroup.getId());
				db.updateMessageGroupNoread(mGroup.getNoread()+1, mGroup.getId(),"IMESSAGE");
			}else{
				mGroup=new MessageGroup();
				mGroup.setCreatetime(sf.format(new Date()));
				mGroup.setKey(key);
				mGroup.setLastContent(body);
				mGroup.setNoread(1);
				mGroup.setType("IMESSAGE");
				mGroup=db.saveMessageGroup(mGroup);
			}
			//保存消息数据
			IMessageVO vo=new IMessageVO();
			// The saved message keeps the Base64 body. Only the in-memory vo is switched to
			// decoded text after saving, for the broadcast and the notification.
			vo.setContent(body);
			vo.setCtime(sf.format(new Date()));
			vo.setGroupID(mGroup.getId());
			vo.setLength(0);
			vo.setMsgType("TEXT");
			vo.setReadStatus("Y");
			vo.setReseStatus("Y");
			vo.setReseType("RE");
			vo.setTerminalID(fmServerID);
			Long messageid=db.saveIMessage(vo);
			vo.setId(messageid);
			// new String on the decoded bytes uses the platform default charset.
			vo.setContent(new String(Base64Util.decode(vo.getContent())));
			MobileTerminalVO mTerminal=db.findContactByID(fmServerID);
			System.out.println("-----终端对象查询出来是否为null?"+(mTerminal==null));
			String msg;
			// A contact named "N" with a body decoding to "hi" gives "N:hi". An unknown sender
			// gives just "hi", and that text becomes both the preview and the notification text.
			if(mTerminal!=null)
				msg=mTerminal.getTerminal_name()+":"+vo.getContent();
			else
				msg=vo.getContent();
			db.updateMessageGroupByID(msg, mGroup.getId());
			db.close();
			//当前聊天类型是打开的。应该刷新消息记录页面
			if(Global.WINDOW_STATUS&&mGroup.getId().equals(ChatActivity.messageID)){  
				System.out.println("------页面处于打开状态,准备调用通知刷新数据");
				Intent mIntent=new Intent("android.intent.IMESSAGE");
				mIntent.setPackage(context.getPackageName());
				mIntent.putExtra("name", 1);
				mIntent.putExtra("messagevo", vo);
				context.sendBroadcast(mIntent);
			}else{
				System.out.println("------页面未打开,创建通知栏信息");
				HashMap<String, String> parameter=new HashMap<>();
				parameter.put("message_id",String.valueOf(mGroup.getId()));
				parameter.put("terminal_ids",key);
				String classpath="com.briroro.waiqintong.activity.ChatActivity";
				Windows.getInstance().showNotification(R.drawable.icon, msg, msg, msg, classpath, context, nm, parameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * 5.拜访计划下发
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void visitNew(Context context,NotificationManager nm,String content){
		try {
			System.out.println("-------进入新拜访计划到达");
			// ctx and nmanger are set right away on the caller's thread, while VISITNEW is set
			// only once this push takes its turn, inside the background run.
			ctx=context;
			nmanger=nm;
			// runContent is a final copy because the anonymous Runnable must capture a final
			// local.
			final String runContent=content;
			inTurn(visitNewAsyncCallback, new Runnable() {
				public void run() {
					VISITNEW=runContent;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one push's callback on its own payload, which payload sets into the statics that the
	 * callback reads. A push waits until the one before it has finished, then sets its payload in
	 * the background, so its onStart and onFinish read the same push and the same server reply.
	 */
	private static void inTurn(final AsyncDataLoader.Callback callback, final Runnable payload) {
		// pushTurn is declared further down but only read here when inTurn runs, after class
		// initialization has already created it.
		final Semaphore turn=pushTurn;
		new AsyncDataLoader(new AsyncDataLoader.Callback() {

			@Override
			public void onPrepare() {
				// onPrepare runs before the turn is taken, so it may overlap another push that is
				// still running.
				callback.onPrepare();
			}

			@Override
			public void onStart() {
				// Blocks the background thread until the push ahead of it releases the single
				// permit in its onFinish. Interrupts do not end the wait. All five async kinds
				// share this one permit, so a work-log push waits behind a pending visit post.
				turn.acquireUninterruptibly();
				// The payload is written only after the turn is held. Written earlier, a queued
				// push would overwrite a static field that the running push still reads in its
				// onFinish.
				payload.run();
				callback.onStart();
			}

			@Override
			public void onFinish() {
				try {
					callback.onFinish();
				} finally {
					// Released in finally, so an exception thrown by callback.onFinish still lets
					// the next queued push run.
					turn.release();
				}
			}
		}).execute();
	}

	/** Held by one push run through inTurn from its onStart to the end of its onFinish. */
	private static Semaphore pushTurn=new Semaphore(1);
	
	/**
	 * 6.拜访了客户,提交了拜访记录
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void auditVis(Context context,NotificationManager nm,String content){
		// Same pattern as visitNew: shared context first, then the payload written inside inTurn's
		// turn.
		ctx=context;
		nmanger=nm;
		System.out.println("------进入拜访记录内容推送");
		final String runContent=content;
		inTurn(auditVisitAsyncCallback, new Runnable() {
			public void run() {
				auditVisit=runContent;
			}
		});
	}

	/**
	 * 7.告警推送
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void newAlarm(Context context,NotificationManager nm,String content){
		// Runs on the calling thread. fm is the alarmed terminal and date is the alarm time, both
		// read from the top level of the push.
		DBService db=new DBService(context);
		db.open();
		try {
			String time=JsonUtils.getString("date", content);
			Long terminalId=JsonUtils.getLong("fm", content);
			JSONObject jsonObj=JsonUtils.getJSONObject("body", content);
			String status=jsonObj.getString("paling_status");
			String area=jsonObj.getString("paling_area");
			String address=jsonObj.getString("address");
			// lng and lat go through org.json getDouble, which throws when they are missing. That
			// lands in the catch before any alarm or group is saved.
			Double lng=jsonObj.getDouble("lng");
			Double lat=jsonObj.getDouble("lat");
			String terminalName=jsonObj.getString("terminalName");
			String type="";
			// paling_status "I" selects the entering-area text; every other value, including an
			// empty one, selects leaving-area.
			if("I".equals(status)){
				type="进入区域";
			}else{
				type="离开区域";
			}
			db.saveAlarm(type, address, area, lng, lat, time, terminalId,terminalName);
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("PALING");
			// Terminal "T" entering area "A" gives "T进入区域:A" as both the preview and the
			// notification text.
			String lastContent=terminalName+type+":"+area;
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			group.setType("PALING");
			Long groupID=db.saveMessageGroup(group).getId();
			// The database is closed before the notification is shown; the finally closes it again
			// inside its own try so that call cannot throw out of the method.
			db.close();
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(groupID));
			String classpath="com.briroro.waiqintong.activity.AlarmListActivity";
			Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, context, nm, parameter);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				db.close();
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * 8.未读消息推送
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void newUnreadMeldetro(Context context,NotificationManager nm,String content){
		DBService db=new DBService(context);
		db.open();
		try {
			JsonUtils.getString("date", content);
			JSONObject jsonObj=JsonUtils.getJSONObject("body", content);
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("MAKEXUN");
			// title and content arrive Base64 encoded and are decoded here. The title fills the
			// first two notification texts and the content fills the third.
			String title=new String(Base64Util.decode(jsonObj.getString("title")));
			String lastContent=new String(Base64Util.decode(jsonObj.getString("content")));
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			group.setType("MAKEXUN");
			Long groupID=db.saveMessageGroup(group).getId();
			db.close();			
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(groupID));
			String classpath="com.briroro.waiqintong.mokexun.NameCardsActivity";
			Windows.getInstance().showNotification(R.drawable.icon, title, title, lastContent, classpath, context, nm, parameter);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				db.close();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * 9.拜访计划提交审批,领导审批-最终结果通知
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void visitHandleResult(Context context,NotificationManager nm,String content){
		DBService db=new DBService(context);
		db.open();
		try {
			// Writes the shared ctx and nmanger even though this handler runs synchronously, so
			// callbacks started later through inTurn read this call's context.
			ctx=context;
			nmanger=nm;
			// The visit is identified by the top-level id. Its status, handler name and handling
			// time are updated in place from body.
			Long serverId=JsonUtils.getLong("id", content);
			JSONObject jsonObj=JsonUtils.getJSONObject("body", content);
			String status=jsonObj.getString("visit_status");
			String handletime=jsonObj.getString("handletime");
			String handlerName=jsonObj.getString("handlename");
			db.updateVisitHandle(serverId,status,handlerName,handletime);
			
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("PLANNEW");
			// Handler "H" gives "H审批了您的拜访计划" in the PLANNEW group, which is shared with both
			// visit-plan callbacks.
			String lastContent=handlerName+"审批了您的拜访计划";
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			group.setType("PLANNEW");
			Long groupID=db.saveMessageGroup(group).getId();
			db.close();			
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(groupID));
			String classpath="com.briroro.waiqintong.activity.VisitActivity";
			// Uses the static ctx and nmanger, which were set from this call's arguments at the
			// top of the method.
			Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, ctx, nmanger, parameter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				db.close();
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * 10.终端提交了-拜访计划.领导需要审批
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void newVisitHandle(Context context,NotificationManager nm,String content){
		try {
			// Same pattern as visitNew: shared context first, then VISITHANDLE written once the
			// push takes its turn.
			ctx=context;
			nmanger=nm;
			final String runContent=content;
			inTurn(visitHandleAsyncCallback, new Runnable() {
				public void run() {
					VISITHANDLE=runContent;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 11.新的工作任务下发
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void workTask(Context context,NotificationManager nm,String content){
		// Runs on the calling thread; every task field is read from body.
		DBService db=new DBService(context);
		db.open();
		try {
			System.out.println("------进入工作任务处理");
			JSONObject bodyObj=JsonUtils.getJSONObject("body",content);
			String worktaskTitle=JsonUtils.getString("worktask_title", bodyObj);//工作任务标题
			String worktaskContent=JsonUtils.getString("worktask_content", bodyObj);//工作任务内容
			String createTime=JsonUtils.getString("create_time", bodyObj);//工作任务创建时间
			String overTime=JsonUtils.getString("over_time", bodyObj);//工作任务截止时间
			String createUser=JsonUtils.getString("create_user", bodyObj);//工作任务创建者
			String worktaskLevel=JsonUtils.getString("worktask_level", bodyObj);//工作任务等级
			Long serverID=JsonUtils.getLong("serverid_id", bodyObj);//工作任务ID
			
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("WORKTASK");
			// Only the group preview decodes the title. The WorkTaskVO below stores the title and
			// content as they arrive, Base64 encoded.
			String lastContent=createUser+"对您下发了工作任务:"+new String(Base64Util.decode(worktaskTitle));
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			group.setType("WORKTASK");						
			Long groupID=db.saveMessageGroup(group).getId();
			
			WorkTaskVO vo=new WorkTaskVO();
			vo.setTitle(worktaskTitle);
			vo.setContent(worktaskContent);
			vo.setOdate(overTime);
			vo.setDleve(worktaskLevel);
			vo.setCreatetime(createTime);
			vo.setCreateuser(createUser);
			vo.setTaskId(serverID);
			// Every new task is saved with i_status "N".
			vo.setI_status("N");
			db.saveTask(vo);
		
			//服务器接收到之后,消息推送
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(groupID));
			String classpath="com.briroro.waiqintong.activity.WorkTaskActivity";
			
			Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, context, nm, parameter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}

	}

	/**
	 * 12.新的申请终端提交结果,申请人的消息通知
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void auditRep(Context context,NotificationManager nm,String content){
		// Runs on the calling thread; the AUDIT group is shared with auditDvh and auditReq.
		DBService db=new DBService(context);
		db.open();
		try {
			System.out.println("------进入申请审批结果处理");
			JSONObject bodyObj=JsonUtils.getJSONObject("body",content);
			String handleContent=JsonUtils.getString("handle_content", bodyObj);//处理结果说明
			Long handleID=JsonUtils.getLong("handler_id", bodyObj);//处理人id
			String handleName=JsonUtils.getString("handler_name", bodyObj);//处理人姓名
			String handleTime = JsonUtils.getString("handle_time", bodyObj);//处理时间
			String handleStatus = JsonUtils.getString("handle_status", bodyObj);//处理结果状态
			Long serverID=JsonUtils.getLong("serverid_id", bodyObj);//申请服务端id
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("AUDIT");
			String lastContent=handleName+"对您的申请进行了审批";
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			group.setType("AUDIT");						
			Long groupID=db.saveMessageGroup(group).getId();

			// Updates the local apply record identified by serverid_id with the handler, result
			// text, time and status. It runs after the group save, so a failure here still leaves
			// the group updated.
			db.updateApplyHandle(handleName, handleID, handleContent,handleTime,handleStatus, serverID);
		
			//服务器接收到之后,消息推送
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(groupID));
			String classpath="com.briroro.waiqintong.activity.AuditActivity";
			
			Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, context, nm, parameter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}

	}

	/**
	 * 13.新的申请转移到领导
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void auditDvh(Context context,NotificationManager nm,String content){
		// Handles a request passed on from another approver, storing the same shape of apply
		// record as auditReq.
		DBService db=new DBService(context);
		db.open();
		try {
			System.out.println("------进入申请审批者转移处理");
			JSONObject bodyObj=JsonUtils.getJSONObject("body",content);
			String applyContent=JsonUtils.getString("apply_content", bodyObj);//申请内容
			String applyType=JsonUtils.getString("apply_type", bodyObj);//申请类别
			String createtime=JsonUtils.getString("createtime", bodyObj);//申请时间
			Long terminalId=JsonUtils.getLong("terminal_id", bodyObj);//申请人ID
			String terminalName=JsonUtils.getString("terminal_name", bodyObj);//申请人姓名
			Long applyID = JsonUtils.getLong("serverid_id", bodyObj);//原始申请ID
			String ohandlerName=JsonUtils.getString("ohandler_name", bodyObj);//转移申请的原审批人姓名

			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("AUDIT");
			// Original approver "P" gives "P转移了申请待您审核".
			String lastContent=ohandlerName+"转移了申请待您审核";
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			group.setType("AUDIT");						
			Long groupID=db.saveMessageGroup(group).getId();
			
			ApplyVO vo=new ApplyVO();
			vo.setApplyType(applyType);
			vo.setContent(applyContent);
			vo.setCreatetime(createtime);
			// New apply records start with handle status "W" and user type "O", here and in
			// auditReq alike.
			vo.setHandleStatus("W");
			vo.setServerId(applyID);
			vo.setTerminalId(terminalId);
			vo.setTerminalName(terminalName);
			vo.setUserType("O");
		
			db.saveApply(vo);
		
			//服务器接收到之后,消息推送
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(groupID));
			String classpath="com.briroro.waiqintong.activity.AuditActivity";
			
			Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, context, nm, parameter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}

	}

	/**
	 * 14.新的申请终端需要审批
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void auditReq(Context context,NotificationManager nm,String content){
		// Same steps as auditDvh, except the preview names the applicant and ohandler_name is not
		// read.
		DBService db=new DBService(context);
		db.open();
		try {
			System.out.println("------进入申请待批阅处理");
			JSONObject bodyObj=JsonUtils.getJSONObject("body",content);
			String applyContent=JsonUtils.getString("apply_content", bodyObj);//申请内容
			String applyType=JsonUtils.getString("apply_type", bodyObj);//申请类别
			String createtime=JsonUtils.getString("createtime", bodyObj);//申请时间
			Long terminalId=JsonUtils.getLong("terminal_id", bodyObj);//申请人ID
			String terminalName=JsonUtils.getString("terminal_name", bodyObj);//申请人姓名
			Long applyID = JsonUtils.getLong("serverid_id", bodyObj);//申请ID

			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("AUDIT");
			String lastContent=terminalName+"发来了新的申请待您审核";
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			group.setType("AUDIT");						
			Long groupID=db.saveMessageGroup(group).getId();
			
			ApplyVO vo=new ApplyVO();
			vo.setApplyType(applyType);
			vo.setContent(applyContent);
			vo.setCreatetime(createtime);
			vo.setHandleStatus("W");
			vo.setServerId(applyID);
			vo.setTerminalId(terminalId);
			vo.setTerminalName(terminalName);
			vo.setUserType("O");
		
			db.saveApply(vo);
		
			//服务器接收到之后,消息推送
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(groupID));
			String classpath="com.briroro.waiqintong.activity.AuditActivity";
			
			Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, context, nm, parameter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}

	}

	/**
	 * 15.处理通知的推送
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void notifyMessage(Context context,NotificationManager nm,String content){
		// Runs on the calling thread with its own DBService, which is closed in finally.
		DBService db=new DBService(context);
		db.open();
		try {
			System.out.println("------进入通知处理");
			JSONObject bodyObj=JsonUtils.getJSONObject("body",content);
			String contentNotify=JsonUtils.getString("content", bodyObj);//通知内容
			String time=JsonUtils.getString("createtime", bodyObj);//通知下达时间
			String createuser=JsonUtils.getString("createuser", bodyObj);//发布者名称
			Long notifyID=JsonUtils.getLong("serverid_id", bodyObj);//通知的ID
			String title=JsonUtils.getString("title", bodyObj);//通知的标题

			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//校验消息的类型信息
			MessageGroup group=db.checkMessageGroup("NOTIFY");
			String lastContent=createuser+"发布了新的通知:";
			//信息类型不存在,创建消息类型
			if(group==null){
				group=new MessageGroup();
				group.setNoread(0);
			}else{
				group.setNoread(group.getNoread()+1);
			}
			// The title is decoded only for the preview. NotifyVO below keeps the title and
			// content Base64 encoded as they arrive.
			lastContent+=new String(Base64Util.decode(title));
			group.setCreatetime(sf.format(new Date()));
			group.setLastContent(lastContent);
			
			group.setType("NOTIFY");						
			Long messageGroupID=db.saveMessageGroup(group).getId();
			
			NotifyVO vo=new NotifyVO();
			vo.setContent(contentNotify);
			vo.setCreatetime(time);
			vo.setCreateUser(createuser);
			vo.setServerId(notifyID);
			// New notices are saved with status "B".
			vo.setStatus("B");
			vo.setTitle(title);
			
			db.saveNotify(vo);
			HashMap<String, String> parameter=new HashMap<>();
			parameter.put("messageGroupID", String.valueOf(messageGroupID));
			String classpath="com.briroro.waiqintong.activity.NotifyMessageActivity";
		
			Windows.getInstance().showNotification(R.drawable.icon, lastContent, lastContent, lastContent, classpath, context, nm, parameter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}

	}

	/**
	 * 16.处理领导批阅后通知填写者终端
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void workRep(Context context,NotificationManager nm,String content){
		// Sets the statics that worklogRepAsyncCallback reads when it runs; the push's own payload
		// is set just before its run.
		ctx=context;
		nmanger=nm;
		final String runContent=content;
		System.out.println("------进入处理领导批阅后通知填写者终端");
		inTurn(worklogRepAsyncCallback, new Runnable() {
			public void run() {
				worklogRep=runContent;
			}
		});
	}

	/**
	 * 17.处理工作日志请求
	 * @param context
	 * @param nm
	 * @param content
	 */
	public static void workReq(Context context,NotificationManager nm,String content){
		// Same pattern as workRep; worklogReq is written once the push takes its turn.
		ctx=context;
		nmanger=nm;
		final String runContent=content;
		System.out.println("------进入处理待批阅的工作日志处理方法");
		inTurn(worklogReqAsyncCallback, new Runnable() {
			public void run() {
				worklogReq=runContent;
			}
		});
	}
}
