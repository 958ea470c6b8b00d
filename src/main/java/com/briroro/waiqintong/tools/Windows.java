/*
 * Central navigation helper: each go method builds an explicit Intent for one screen, copies its
 * arguments into extras under fixed keys, and starts it from the caller's Context. Key names and
 * value types here must match what each target screen reads back. Callers reach the instance
 * through getInstance, which creates one shared object on first use; openGPS is static and needs
 * no instance. showNotification instead wraps an Intent for a class named at runtime in a
 * PendingIntent and posts it. It takes its notification id from the shared counter
 * Briroro.MESSAGE_NOTICE_CODE and advances that counter after each post. Apart from the shared
 * instance, the methods hold no state between calls.
 */
package com.briroro.waiqintong.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briroro.waiqintong.activity.AboutActivity;
import com.briroro.waiqintong.activity.AddClientsActivity;
import com.briroro.waiqintong.activity.AddContactActivity;
import com.briroro.waiqintong.activity.AlarmListActivity;
import com.briroro.waiqintong.activity.ApplyDetaliActivity;
import com.briroro.waiqintong.activity.ApplyDivertActivity;
import com.briroro.waiqintong.activity.AreaActivity;
import com.briroro.waiqintong.activity.AttendancehistoryActivity;
import com.briroro.waiqintong.activity.AttendancemapActivity;
import com.briroro.waiqintong.activity.AuditActivity;
import com.briroro.waiqintong.activity.ChangePswdActivity;
import com.briroro.waiqintong.activity.ChatActivity;
import com.briroro.waiqintong.activity.ClientsContactActivity;
import com.briroro.waiqintong.activity.ClientsSelectActivity;
import com.briroro.waiqintong.activity.ContactSelectActivity;
import com.briroro.waiqintong.activity.CustomVisitContentActivity;
import com.briroro.waiqintong.activity.DraftDetailActivity;
import com.briroro.waiqintong.activity.DraftsListActivity;
import com.briroro.waiqintong.activity.EditClientsActivity;
import com.briroro.waiqintong.activity.EditContactActivity;
import com.briroro.waiqintong.activity.FeedBackActivity;
import com.briroro.waiqintong.activity.FlowStatisticsActivity;
import com.briroro.waiqintong.activity.GroupIMessageUserActivity;
import com.briroro.waiqintong.activity.HandleApplyActivity;
import com.briroro.waiqintong.activity.HandleSigncontentActivity;
import com.briroro.waiqintong.activity.HandleWorklogActivity;
import com.briroro.waiqintong.activity.KbActivity;
import com.briroro.waiqintong.activity.LocationUploadActivity;
import com.briroro.waiqintong.activity.LocusActivity;
import com.briroro.waiqintong.activity.LoginActivity;
import com.briroro.waiqintong.activity.MainActivity;
import com.briroro.waiqintong.activity.MarkMapActivity;
import com.briroro.waiqintong.activity.MarkMapListActivity;
import com.briroro.waiqintong.activity.MyClientsActivity;
import com.briroro.waiqintong.activity.MyProfileEditActivity;
import com.briroro.waiqintong.activity.MyProfileViewActivity;
import com.briroro.waiqintong.activity.NotifyMessageActivity;
import com.briroro.waiqintong.activity.RegagreementActivity;
import com.briroro.waiqintong.activity.RegisterActivity;
import com.briroro.waiqintong.activity.RegonesecondActivity;
import com.briroro.waiqintong.activity.RegwritedataActivity;
import com.briroro.waiqintong.activity.SearchLocusActivity;
import com.briroro.waiqintong.activity.SearchpasswordActivity;
import com.briroro.waiqintong.activity.SendMailActivity;
import com.briroro.waiqintong.activity.SignHistoryActivity;
import com.briroro.waiqintong.activity.SigninMapActivity;
import com.briroro.waiqintong.activity.SigninMarkActivity;
import com.briroro.waiqintong.activity.TSettingActivity;
import com.briroro.waiqintong.activity.TestActivity;
import com.briroro.waiqintong.activity.UpdateActivity;
import com.briroro.waiqintong.activity.VisitActivity;
import com.briroro.waiqintong.activity.VisitHistoryActivity;
import com.briroro.waiqintong.activity.VisitMessageActivity;
import com.briroro.waiqintong.activity.VisitPOIActivity;
import com.briroro.waiqintong.activity.WorkLogListActivity;
import com.briroro.waiqintong.activity.WorkTaskActivity;
import com.briroro.waiqintong.activity.WorklogMessageActivity;
import com.briroro.waiqintong.activity.WorklogViewActivity;
import com.briroro.waiqintong.activity.WriteApplyActivity;
import com.briroro.waiqintong.activity.WriteVisitActivity;
import com.briroro.waiqintong.activity.WriteWorklogActivity;
import com.briroro.waiqintong.mokexun.NameCardsActivity;
import com.briroro.waiqintong.mokexun.NameCardsDetailActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.AddCustomerActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CommentAddActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CommentListActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CustomSelectActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CustomerDetailsActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.CustomerMarkActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkHelperActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkLogAddActivity;
import com.briroro.waiqintong.plugin.jhyy.activity.WorkLogAddBaseActivity;
import com.briroro.waiqintong.plugin.jhyy.vo.CustomerVO;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;
import com.briroro.waiqintong.vo.ApplyVO;
import com.briroro.waiqintong.vo.ClientsContactVO;
import com.briroro.waiqintong.vo.ClientsVO;
import com.briroro.waiqintong.vo.DraftApplyVO;
import com.briroro.waiqintong.vo.DraftVisitVO;

import java.util.HashMap;
import java.util.Iterator;

public class Windows {
	/**
	 * Filled in by getInstance and stays null until the first call.
	 */
	private static Windows windows = null;
	/**
	 * Synchronized so that two threads calling at the same moment both get the same object, and
	 * neither one's result is replaced by a second new instance.
	 */
	public static synchronized Windows getInstance() {
		if (windows == null) {
			windows = new Windows();
		}
		return windows;
	}

	/**
	 * Starts the screen with an empty Bundle, which adds no extras, so this and the many methods
	 * below built the same way behave like a bare start. None of these methods sets
	 * FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an Activity; Android rejects
	 * starting an activity from a non-Activity context without that flag.
	 */
	public void goAreaActivity(Context context) {
		Intent i = new Intent(context, AreaActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goWorkLogAddBaseActivity(Context context) {
		Intent i = new Intent(context, WorkLogAddBaseActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goCustomSelectActivity(Context context) {
		Intent i = new Intent(context, CustomSelectActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	

	/**
	 * The id travels as a String under messageGroupID through String.valueOf(Object). A Long of 42
	 * becomes "42", and a null Long becomes the text "null" instead of failing. The target must
	 * read it with getString, not getLong.
	 */
	public void goAlarmListActivity(Context context,Long messageID) {
		Intent i = new Intent(context, AlarmListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("messageGroupID", String.valueOf(messageID));
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	/**
	 * Address, coordinates, time, location type and name are passed on exactly as the caller's
	 * strings. Only terminal_id is stored as a long, and putLong unboxes terminalID, so a null
	 * value throws NullPointerException before the screen starts.
	 */
	public void goSearchLocusActivity(Context context,String address,String lng,String lat,String time,
			String locType,String name,Long terminalID) {
		Intent i = new Intent(context, SearchLocusActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putString("lng", lng);
		bundle.putString("lat", lat);
		bundle.putString("time", time);
		bundle.putString("locType", locType);
		bundle.putString("name", name);
		bundle.putLong("terminal_id", terminalID);
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	
	public void goWorkHelperActivity(Context context) {
		Intent i = new Intent(context, WorkHelperActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	public void goMainActivity(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		context.startActivity(i);
	}
	
	public void goAddCustomerActivity(Context context) {
		Intent i = new Intent(context, AddCustomerActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	/**
	 * The customer object is stored whole under the key customer with putSerializable, so
	 * CustomerVO has to implement Serializable for this to compile.
	 */
	public void goCustomerDetailsActivity (Context context, CustomerVO vo) {
		Intent i = new Intent(context, CustomerDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", vo);
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goCustomerMarkActivity (Context context) {
		Intent i = new Intent(context, CustomerMarkActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);		
	}
	
	/**
	 * The id goes under workid with putLong, so it must be non-null. goCommentListActivity below
	 * uses the key workDiaryId instead, so the two keys are not interchangeable.
	 */
	public void goCommentAddActivity (Context context, Long id) {
		Intent i = new Intent(context, CommentAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("workid", id);
		i.putExtras(bundle);
		context.startActivity(i);		
	}
	
	public void goCommentListActivity (Context context, Long id) {
		Intent i = new Intent(context, CommentListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("workDiaryId", id);
		// Writes the id to standard output before starting the list; this has no effect on the
		// intent.
		System.out.println("跳转中 ID " + id);
		i.putExtras(bundle);
		context.startActivity(i);		
	}
	
	
	/**
	 * WorkLogVO here is the plugin type imported at the top. It is a different class from
	 * com.briroro.waiqintong.vo.WorkLogVO, which goWorklogDetaill takes.
	 */
	public void goWorkLogAddActivity (Context context, WorkLogVO vo) {
		Intent i = new Intent(context, WorkLogAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("workLog", vo);
		i.putExtras(bundle);
		context.startActivity(i);		
	}
	
	
	
	/** 注册-选择企业上传相关信息界面 **/
	public void goRegonesecondActivity(Context context) {
		Intent i = new Intent(context, RegonesecondActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	
	/** 找回密码 第二步  **/
	public void goSearchpasswordActivity(Context context, String mobile) {
		Intent i = new Intent(context, SearchpasswordActivity.class);
		Bundle bundle = new Bundle();
		// Carries the mobile number into the second step under the key mobile, read back as a
		// String.
		bundle.putString("mobile", mobile);
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	/** 注册-填写基本数据界面 **/
	public void goRegwritedataActivity(Context context) {
		Intent i = new Intent(context, RegwritedataActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	/** 注册-协议详情界面 **/
	public void goRegagreementActivity(Context context) {
		Intent i = new Intent(context, RegagreementActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goWriteVisitActivity(Context context) {
		Intent i = new Intent(context, WriteVisitActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}

	public void goLocationUploadActivity(Context context) {
		Intent i = new Intent(context, LocationUploadActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goUpdateActivity(Context context) {
		Intent i = new Intent(context, UpdateActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goTSttingActivity(Context context) {
		Intent i = new Intent(context, TSettingActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	/**
	 * Sends message_id with putLong, whereas goChatActivity sends the same key as a String. The
	 * two targets must therefore read it with different getters, and messageID must be non-null
	 * here because it is unboxed.
	 */
	public void goGroupIMessageUserActivity(Context context,Long messageID) {
		Intent i = new Intent(context, GroupIMessageUserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("message_id", messageID);
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	/**
	 * All three ids are unboxed by putLong, so each must be non-null or the call throws before
	 * anything starts.
	 */
	public void goHandleSigncontentActivity(Context context,Long markID,Long signID,Long checkID) {
		Intent i = new Intent(context, HandleSigncontentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("markID", markID);
		bundle.putLong("signID", signID);
		bundle.putLong("checkID", checkID);
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	//联系人选择对话框
	public void goContactSelectActivity(Context context) {
		Intent i = new Intent(context,ContactSelectActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}

	/**
	 * Both values are stored as text. String.valueOf on the already-String terminalID changes
	 * nothing except turning a null into "null".
	 */
	public void goChatActivity(Context context,Long messageID, String terminalID) {
		Intent i = new Intent(context, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("message_id", String.valueOf(messageID));
		bundle.putString("terminal_ids", String.valueOf(terminalID));
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goVisitPOIActivity(Context context,Long visitID) {
		Intent i = new Intent(context, VisitPOIActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("visit_id", String.valueOf(visitID));
		i.putExtras(bundle);
		context.startActivity(i);
	}
	

	
	public void goVisitActivity(Context context,Long groupID) {
		Intent i = new Intent(context, VisitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("messageGroupID", String.valueOf(groupID));
		i.putExtras(bundle); 
		context.startActivity(i); 
	}
	
	public void goSigninMapActivity(Context context) {
		Intent i = new Intent(context, SigninMapActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	public void goSigninMarkActivity(Context context,String address,String lng,String lat) {
		Intent i = new Intent(context, SigninMarkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putString("lng", lng);
		bundle.putString("lat", lat);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	/**
	 * Intent.putExtra with a Long argument resolves to the Serializable overload. The id is
	 * therefore stored as a boxed object and a null passes through, unlike the putLong calls
	 * elsewhere in this class.
	 */
	public void goApplyDivertActivity(Context context, Long serverID) {
		Intent i = new Intent(context, ApplyDivertActivity.class);
		i.putExtra("applyID", serverID);
		context.startActivity(i);
	}

	/**
	 * status travels as a String next to applyID, and applyID follows the same boxed-object rule
	 * as in goApplyDivertActivity.
	 */
	public void goApplyHandleWriteActivity(Context context,Long serverID,String status) {
		Intent i = new Intent(context, HandleApplyActivity.class);
		i.putExtra("applyID", serverID);
		i.putExtra("status", status);
		context.startActivity(i);
		
	}
	
	/**
	 * The whole apply record goes under the key apply. Which putExtra overload applies depends on
	 * whether ApplyVO is Serializable or Parcelable.
	 */
	public void goApplyDetaliActivity(Context context,ApplyVO vo) {
		Intent i = new Intent(context, ApplyDetaliActivity.class);
		i.putExtra("apply", vo);
		context.startActivity(i);		
	}
	
	/**
	 * The draft is attached under data only when it is non-null, so a missing data key means no
	 * draft was supplied. goWriteWorklogActivity follows the same convention.
	 */
	public void goWriteApplyActivity(Context context,DraftApplyVO vo) {
		Intent i = new Intent(context, WriteApplyActivity.class);
		Bundle bundle = new Bundle();
		if(vo != null) {
			bundle.putSerializable("data", vo);
		}
		i.putExtras(bundle);
		context.startActivity(i);		
	}
	


	
	/**
	 * Uses the same string-encoded messageGroupID convention as goAlarmListActivity, where null
	 * becomes "null".
	 */
	public void goAuditActivity(Context context,Long groupID) {
		Intent i = new Intent(context, AuditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("messageGroupID", String.valueOf(groupID));
		i.putExtras(bundle); 
		context.startActivity(i); 
	}
	
	public void goWorkTaskActivity(Context context,Long groupID) {
		Intent i = new Intent(context, WorkTaskActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("messageGroupID", String.valueOf(groupID));
		i.putExtras(bundle); 
		context.startActivity(i); 
	}
	
	/**
	 * The worklog id is sent as a String under worklogID, not as a long, so the target must parse
	 * it.
	 */
	public void goHandleWorklogActivity(Context context,Long worklogID) {
		Intent i = new Intent(context, HandleWorklogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("worklogID", String.valueOf(worklogID));
		i.putExtras(bundle); 
		context.startActivity(i); 
	}
	
	public void goWorklogMessageListActivity(Context context,Long groupID) {
		Intent i = new Intent(context, WorklogMessageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("messageGroupID", String.valueOf(groupID));
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goNotifyMessageListActivity(Context context,Long groupID) {
		Intent i = new Intent(context, NotifyMessageActivity.class);
		// Prints a trace line to standard output before building the extras.
		System.out.println("跳转到通知消息列表");
		Bundle bundle = new Bundle();
		bundle.putString("messageGroupID", String.valueOf(groupID));
		i.putExtras(bundle); 
		context.startActivity(i); 
	}
	
	public void goSignHistoryActivity(Context context,String address,String lng,String lat) {
		Intent i = new Intent(context, SignHistoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putString("lng", lng);
		bundle.putString("lat", lat);
		i.putExtras(bundle);
		context.startActivity(i); 		
	}
	
	public void goAttendanceHistoryActivity(Context context,String address,String lng,String lat) {
		Intent i = new Intent(context, AttendancehistoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putString("lng", lng);
		bundle.putString("lat", lat);
		i.putExtras(bundle);
		context.startActivity(i); 		
	}
	
	
	/**
	 * The type is fully qualified because the simple name WorkLogVO already refers to the plugin
	 * class imported above.
	 */
	public void goWorklogDetaill(Context context,com.briroro.waiqintong.vo.WorkLogVO worklog) {
		Intent i = new Intent(context, WorklogViewActivity.class);
		i.putExtra("worklog", worklog);
		context.startActivity(i);
	}
	
	public void goWriteWorklogActivity(Context context,DraftApplyVO vo) {
		Intent i = new Intent(context, WriteWorklogActivity.class);
		Bundle bundle = new Bundle();
		if (vo != null) {
			bundle.putSerializable("data", vo);
		}
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	
	/** 我的工作日志列表 **/
	public void goWorkLogListActivity(Context context) {
		Intent i = new Intent(context, WorkLogListActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	/** 我的客户列表**/
	public void goClientsListActivity(Context context,Long areaId) {
		Intent i = new Intent(context, MyClientsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("areaId", areaId);
		i.putExtras(bundle); 
		context.startActivity(i); 
	}
	
	/** 客户选择 ***/ 
	public void goSelectClientsListActivity(Context context,String starttime,String endtime,String content,DraftVisitVO vo) {
		Intent i = new Intent(context, ClientsSelectActivity.class);
		Bundle bundle = new Bundle();
		if (vo == null) {
			bundle.putString("starttime", starttime);
			bundle.putString("endtime", endtime);
			bundle.putString("content", content);
		} else {
			bundle.putSerializable("data", vo);
		}
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goTestActivity(Context context) {
		Intent i = new Intent(context, TestActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goAttendanceMapActivity(Context context) {
		Intent i = new Intent(context, AttendancemapActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goMarkMapActivity(Context context) {
		Intent i = new Intent(context, MarkMapActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goMarkMapListActivity(Context context,String address,String lng,String lat) {
		Intent i = new Intent(context, MarkMapListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putString("lng", lng);
		bundle.putString("lat", lat);
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	
	/**
	 * Overload that pre-fills the login screen with a mobile number under mobile; the overload
	 * without it sends an empty Bundle.
	 */
	public void goLoginActivity(Context context,String mobile) {
		Intent i = new Intent(context, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		i.putExtras(bundle); 
		context.startActivity(i); 		
	}
	
	/**
	 * Passes the chosen path unchanged as a String under selectPath.
	 */
	public void goSendMailActivity(Context context,String selectPath) {
		Intent i = new Intent(context, SendMailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("selectPath", selectPath);
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	
	public void goMyProfileViewActivity(Context context) {
		Intent i = new Intent(context, MyProfileViewActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	
	
	public void goMyProfileEditActivity(Context context) {
		Intent i = new Intent(context, MyProfileEditActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goRegisterActivity(Context context) {
		Intent i = new Intent(context, RegisterActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goLoginActivity(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);		
	}
	
	public void goAboutActivity(Context context) {
		Intent i = new Intent(context, AboutActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	public void goFlowStatisticsActivity(Context context) {
		Intent i = new Intent(context, FlowStatisticsActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle); 
		context.startActivity(i);
	}
	
	/**
	 * Posts a system notification whose tap opens the activity named by classpath. It uses the
	 * older Notification constructor and setLatestEventInfo. DEFAULT_ALL turns on the default
	 * sound, vibration and lights, and the timestamp is the current time.
	 */
	public void showNotification(int icon,String tickertext,String title,String content,String classpath,Context context,NotificationManager nm,HashMap<String, String> parameter) {
		try {
			Notification notification = new Notification(icon, tickertext,System.currentTimeMillis());
			notification.defaults=Notification.DEFAULT_ALL;
			// Class.forName resolves the fully qualified class name at runtime. An unknown name
			// throws ClassNotFoundException, which the catch below reports, and no notification is
			// shown.
			Intent intent = new Intent(context, Class.forName(classpath));
			// When parameter is null, the intent carries no extras at all, not even notice_id.
			if(parameter != null){
				Bundle bundle = new Bundle();
				Iterator iter = parameter.keySet().iterator();
				while (iter.hasNext()) {
					// Each map entry is copied as a String extra under its own key, so the target
					// reads every parameter with getString.
					String key = iter.next().toString();
					bundle.putString(key, parameter.get(key));
				}
				//区分通知将对应Notice ID写入参数
				bundle.putInt("notice_id", Briroro.MESSAGE_NOTICE_CODE);
				intent.putExtras(bundle); 
			}
			// The same counter value serves as the PendingIntent request code. With
			// FLAG_UPDATE_CURRENT, an existing PendingIntent with the same code and an equal
			// intent would have its extras replaced. Using a fresh code on each call keeps earlier
			// notifications' extras intact.
			PendingIntent pt = PendingIntent.getActivity(context,Briroro.MESSAGE_NOTICE_CODE, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, content,pt);
			nm.notify(Briroro.MESSAGE_NOTICE_CODE, notification);
			// Incrementing after notify gives the next call a new id. With the counter at 5, this
			// post uses notice_id, request code and notification id 5, and the next post uses 6.
			// If any earlier step throws, the counter is left unchanged.
			Briroro.MESSAGE_NOTICE_CODE++;
		}catch (Exception e) {
			// Every failure is only printed; the caller gets no signal that nothing was posted.
			e.printStackTrace();
		}
		
	}
	

	public void goLocusActivity(Context context,Long groupID) {
		Intent i = new Intent(context, LocusActivity.class);
		context.startActivity(i); 
	}
	
	/** 联系人列表 ***/ 
	public void goClientsContactActivity(Context context,ClientsVO vo) {
		// The client record is stored with putSerializable under clients, so ClientsVO must
		// implement Serializable.
		Intent i = new Intent(context, ClientsContactActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("clients", vo);		
		i.putExtras(bundle);

		context.startActivity(i); 
	}
	
	/** 添加联系人 ***/ 
	public void goAddContactActivity(Context context,Long clientId) {
		Intent i = new Intent(context, AddContactActivity.class);
		Bundle bundle = new Bundle();
		// clientId is unboxed by putLong and so must be non-null.
		bundle.putLong("clientId", clientId);		
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	/** 编辑客户 ***/ 
	public void goEditClientsActivity(Context context,ClientsVO vo) {
		Intent i = new Intent(context, EditClientsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("clients", vo);		
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	/** 编辑联系人 ***/ 
	public void goEditContactActivity(Context context,ClientsContactVO vo) {
		Intent i = new Intent(context, EditContactActivity.class);
		Bundle bundle = new Bundle();
		// The contact record is stored under clientsContact, which the edit screen reads back with
		// the same key.
		bundle.putSerializable("clientsContact", vo);		
		i.putExtras(bundle);
		context.startActivity(i); 
	}

	
	/** 历史拜访 ***/ 
	public void goVisitHistoryActivity(Context context,Long clientId) {
		Intent i = new Intent(context, VisitHistoryActivity.class);
		Bundle bundle = new Bundle();
		// Uses the key custom_id, the same key goAddCustomVisitActivity uses for a client id.
		bundle.putLong("custom_id", clientId);		
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	/** 拜访回复 ***/ 
	public void goVisitMessageActivity(Context context,String clientId) {
		Intent i = new Intent(context, VisitMessageActivity.class);
		Bundle bundle = new Bundle();
		// The caller's string is stored as given under messageGroupID, with no conversion.
		bundle.putString("messageGroupID", clientId);		
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	/** 添加客户 ***/ 
	public void goAddClientsActivity(Context context) {
		Intent i = new Intent(context, AddClientsActivity.class);
		// Opens the add screen with no extras. The overload below pre-fills the form fields
		// instead.
		context.startActivity(i); 
	}
	
	/** 添加客户 ***/ 
	public void goAddClientsActivity(Context context,String name,
			String mobile,String tel,String website,String email) {
		// putString accepts nulls, so any of the five fields can be left empty and is simply
		// stored as null.
		Intent i = new Intent(context, AddClientsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);		
		bundle.putString("mobile", mobile);
		bundle.putString("tel", tel);
		bundle.putString("website", website);
		bundle.putString("email", email);
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	
	public void goAddCustomVisitActivity(Context context,Long custom_id) {
		Intent i = new Intent(context, CustomVisitContentActivity.class);
		Bundle bundle = new Bundle();
		// custom_id is unboxed by putLong, so a null id throws before the screen opens.
		bundle.putLong("custom_id", custom_id);		
		i.putExtras(bundle);
		context.startActivity(i); 
	}
	/* 开启GPS定位 */
	public static void openGPS(Context ctx){
	    // Static and flagged FLAG_ACTIVITY_NEW_TASK, so it can be started from any Context,
	    // including an application or service context.
	    Intent intent = new Intent();
	    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS"); // ACTION_LOCATION_SOURCE_SETTINGS
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	    	ctx.startActivity(intent);
		} catch (Exception e) {
		    // If no activity handles the location settings action, startActivity throws. The same
		    // intent, with its flags kept, is then retried with the general settings action. A
		    // second failure is ignored, so the call can end having opened nothing.
		    intent.setAction("android.settings.SETTINGS"); 
		    try {
		    	ctx.startActivity(intent);
			} catch (Exception e2) { }
		}
	}
	
	
	public void goFeedBackActivity(Context context) {
		Intent i = new Intent(context, FeedBackActivity.class);
		context.startActivity(i); 
	}
	
	
	public void goDraftsActivity(Context context) {
		Intent i = new Intent(context, DraftsListActivity.class);
		context.startActivity(i); 
	}
	
	public void goDraftDetailActivity(Context context, int type) {
		Intent i = new Intent(context, DraftDetailActivity.class);
		// The draft kind is passed as a primitive int under type and must be read with
		// getIntExtra.
		i.putExtra("type", type);
		context.startActivity(i); 
	}
	
	public void goChangePswdActivity(Context context) {
		Intent i = new Intent(context, ChangePswdActivity.class);
		context.startActivity(i); 
	}
	
	public void goKbActivity(Context context) {
		Intent i = new Intent(context, KbActivity.class);
		context.startActivity(i); 
	}
	
	// 我的名片夹
	public void goNameCardsActivity(Context context) {
		Intent intent = new Intent(context, NameCardsActivity.class);
		context.startActivity(intent);
	}

	// 我的名片夹详情
	public void goNameCardDetailActivity(Context context, int id) {
		Intent intent = new Intent(context, NameCardsDetailActivity.class);
		// The card id goes as an int under ncId, unlike the long ids used for clients and
		// contacts.
		intent.putExtra("ncId", id);
		context.startActivity(intent);
	}
}
