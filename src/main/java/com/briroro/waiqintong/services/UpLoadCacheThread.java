/*
 * Replays cached server requests one at a time. Each accepted request is removed from the cache
 * and its result is recorded in local tables. run opens its own DBService, holds a partial wake
 * lock and walks the CacheVO list in order, with Validate.checkThrough judging each reply; entries
 * that fail stay cached. For the apply, visit and work-log URLs, the cached content and the
 * reply's data object are combined into local rows. In finally the database is closed,
 * BackstageService.tempmark is set to false and the lock is released.
 */
package com.briroro.waiqintong.services;

import android.content.Context;
import android.os.PowerManager;

import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.ApplyVO;
import com.briroro.waiqintong.vo.CacheVO;
import com.briroro.waiqintong.vo.MessageGroup;
import com.briroro.waiqintong.vo.VisitMarkVO;
import com.briroro.waiqintong.vo.VisitVO;
import com.briroro.waiqintong.vo.WorkLogVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于上传缓存文件
 *
 */
public class UpLoadCacheThread implements Runnable {
	
	private HttpPostService httpService = null;
	
	private Context ctx = null;

	private List<CacheVO> list;

	/**
	 * This field is created and opened from ctx inside run, and closed in finally.
	 */
	private DBService db;
	
	private PowerManager.WakeLock wakeLock;

	private String submitResult;
	
	public UpLoadCacheThread(Context ctx,HttpPostService httpService,List<CacheVO> cachelist,DBService db){
		this.httpService = httpService;
		this.ctx = ctx;
		this.list = cachelist;
		Settings.setSettings(ctx);
		//获取锁权限
		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CommitLocationThread.class.getName());
	}
	
	@Override
	public void run() {
		// Locking on this instance stops two run calls on the same object from overlapping.
		// Separate instances are not kept apart by it.
		synchronized(this){
			try {
				db = new DBService(ctx);
				wakeLock.acquire();
				db.open();
				// One exception anywhere in the loop stops all remaining entries, such as a
				// malformed reply or a bad field in the content. Those entries are not deleted and
				// stay in the cache.
				for (final CacheVO vo : list) {
					System.out.println("============开始上传第"+vo.getId()+"条缓存数据============");
					HashMap<String, String> parameter = new HashMap<String,String>();
					// Each "{||}" in the cached param is turned back into a single quote before
					// posting.
					parameter.put("param",vo.getParam().replace("{||}", "'"));
					submitResult = httpService.Post(vo.getUrl(), parameter);
					System.out.println("返回结果 "+submitResult);
					boolean submitFlg = Validate.getInstance().checkThrough(submitResult,ctx);
					if(submitFlg){
						System.out.println("============上传成功============"+submitResult);
						// The server has accepted the entry, so it leaves the cache before its local
						// records are saved; a failure while saving them does not send it again.
						db.delCache(vo.getId());
						//处理返回结果
						if(vo.getUrl().equals("service/apply/submitbaseapply")){
							//如果是申请信息,则保存到申请表,并生成消息类型
							//{"setApplyType":"...","setContent":"...","setEOverTime":"...","setHandlerId":...,"setSOverTime":"..."}
							vo.setContent(vo.getContent().replace("{||}", "'"));
							// The content and apply type come from the cached form content. The
							// apply time, terminal and server id come from the reply's data
							// object.
							String content = JsonUtils.getString("setContent", vo.getContent());
							String type = JsonUtils.getString("setApplyType", vo.getContent());
							JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
							String createtime = JsonUtils.getString("applytime", dataObj);
							Long terminalId = JsonUtils.getLong("terminal_id", dataObj);
							String terminalName = JsonUtils.getString("terminal_name", dataObj);
							Long id = JsonUtils.getLong("id", dataObj);
							MessageGroup group = db.checkMessageGroup("AUDIT");
							// A new AUDIT group starts with 0 unread, while an existing group goes
							// up by one, for example from 2 to 3.
							if(group==null){
								group = new MessageGroup();
								group.setNoread(0);
							}else{
								group.setNoread(group.getNoread()+1);
							}
							group.setCreatetime(createtime);
							group.setLastContent("新建了申请信息待审批");
							group.setType("AUDIT");
							db.saveMessageGroup(group);
							//保存到计划申请表
							ApplyVO applyVO = new ApplyVO();
							applyVO.setContent(content);
							applyVO.setCreatetime(createtime);
							applyVO.setTerminalId(terminalId);
							applyVO.setTerminalName(terminalName);
							// A locally created apply record gets handle status "W" and user type
							// "Y".
							applyVO.setHandleStatus("W");
							applyVO.setServerId(id);
							applyVO.setApplyType(type);
							applyVO.setUserType("Y");
							db.saveApply(applyVO);
						}else if(vo.getUrl().equals("service/visit/submitbasevisit")){
							//如果是拜访计划信息,则保存到拜访表
							//{"selectid":"...","selectname":"...","setContent":"...","setOverTime":"...","setStartTime":"..."}
							vo.setContent(vo.getContent().replace("{||}", "'"));
							String content = JsonUtils.getString("setContent", vo.getContent());
							String endtime = JsonUtils.getString("setOverTime", vo.getContent());
							String starttime = JsonUtils.getString("setStartTime", vo.getContent());
							String selectid = JsonUtils.getString("selectid", vo.getContent());
							String selectname = JsonUtils.getString("selectname", vo.getContent());
							JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
							String createtime = JsonUtils.getString("createtime", dataObj);
							String handlerName = JsonUtils.getString("handlerName", dataObj);
							Long serverId = JsonUtils.getLong("id", dataObj);
							VisitVO visitVo = new VisitVO();
							visitVo.setContent(content);
							visitVo.setCreateTime(createtime);
							visitVo.setHandlerName(handlerName);
							visitVo.setOverTime(endtime);
							visitVo.setServerID(serverId);
							visitVo.setStartTime(starttime);
							visitVo.setStatus("0");
							visitVo.setCreateUser("本机新建");
							visitVo.setType("1");
							db.saveVisit(visitVo);
							// selectid and selectname are parallel comma-separated lists. For
							// example, "12,15" with "A,B" saves marks (12,A) and (15,B), each tied
							// to the server visit id. A non-numeric id, or a name list shorter
							// than the id list, throws and ends the loop.
							String[] customArray = selectid.split(",");
							String[] nameArray = selectname.split(",");
							for(int i=0;i<customArray.length;i++){
								Long customId = Long.valueOf(customArray[i]);
								VisitMarkVO mark = new VisitMarkVO();
								mark.setCustomId(customId);
								mark.setCustomName(nameArray[i]);
								mark.setSignInTime("");
								mark.setSignOutTime("");
								mark.setVisitID(serverId);
								db.saveVisitMark(mark);
							}
						}else if(vo.getUrl().equals("service/worklog/submitbaseworklog")){
							//如果是工作日志,则保存到日志表,并生成消息类型
							//{"setContent":"...","setType":"..."}
							vo.setContent(vo.getContent().replace("{||}", "'"));
							String content = JsonUtils.getString("setContent", vo.getContent());
							String type = JsonUtils.getString("setType", vo.getContent());
							JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
							String createtime = JsonUtils.getString("createtime", dataObj);
							Long terminalId = JsonUtils.getLong("terminal_id", dataObj);
							String terminalName = JsonUtils.getString("terminal_name", dataObj);
							Long id = JsonUtils.getLong("id", dataObj);
							WorkLogVO worklog = new WorkLogVO();
							worklog.setContent(content);
							worklog.setType(type);
							worklog.setCreatetime(createtime);
							worklog.setServerId(id);
							// The same WorkLogVO is saved twice. It is first saved as a work-log
							// row, then again as a message row once its message type, user and
							// view status have been filled in.
							db.saveWorklog(worklog);
							//保存到消息表
							worklog.setMsgType("WORKLOG_REQ");
							worklog.setUserId(terminalId);
							worklog.setUserName(terminalName);
							worklog.setViewStatus("G");
							db.saveWorklogMessage(worklog);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
				// tempmark is cleared on every exit, whether uploads succeeded, failed or threw.
				BackstageService.tempmark = false;
				if(wakeLock.isHeld()){
					wakeLock.release();
				}
			}
		}
	}
}
