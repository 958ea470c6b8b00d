/*
 * Holds app-wide constants and process-wide mutable settings (server addresses, broadcast action
 * names, module indices, location schedule), plus helpers that read this device's identity from
 * Settings and build conversation keys from terminal IDs. Keys flow through three helpers:
 * setTOTerminal turns a comma list of recipients into the pipe-separated form, getIMessageKEY
 * splits that form and joins all participants in ascending order, and resetIMessageKEY removes
 * this device's own server ID from such a key. Every static field is shared by all callers, so a
 * write made anywhere is seen everywhere.
 */
package com.briroro.waiqintong;

import android.text.TextUtils;

import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.vo.LocusTerminalVO;

import java.util.List;

/**
 * 全局变量Bean类
 * 
 *
 */
public class Global {
	
	public static final String VERSION_PATH = "http://update.vendor.example/";
	
	public static final String VERSION_APPKEY = "YOUR_APP_KEY";

	/**
	 * socket http service path
	 */
	public static final String SOCKET_HTTP_SERVICE_PATH = "http://server.vendor.example:7900/socket?socketstr=";
	
	public static final String SERVICE_NAME = "com.briroro.waiqintong.services.BackstageService";
	
	public static final String SEND_DATA_B_NAME = "send_message_to_server";
	
	public static final String FRESH_PAGE="fresh_page";
	
	public static final String ACTION_RELOAD_PAGE = "action_reload_page";
	
	public static final String ACTION_CLOSE_VISIT_PAGE = "action_close_visit_page";
	
	public static final String ACTION_CLOSE_DRAFT_PAGE = "action_close_draft_page";
	
	public static final String ACTION_NAME = "WANGNAPAO_MESSAGE";
	
	//分辨率
	public static int Resolution_Width;
	public static int Resolution_Height;
	
	public static boolean IS_GET_AREA = true;
	
	public static boolean IS_GET_CONTACT = true;
	
	public static boolean IS_FIRST_TSETTING = true;//判断是否是第一次打开应用
	
	public static final int XIANGCE = 0;

	public static final int XIANGJI = 1;
	
	public static boolean WAIT_CHANGE_STATUS = false;
	
	public static boolean WINDOW_STATUS = false;
	
	//连链成功标志
	public static boolean IS_CONNECT_LINK = false;
	
	public static final int PACKAGE_DATA_BUFFER_SIZE = 4096;
	
	public static final int CHANGE_DATA_BUFFER_TIMEOUT = 3500;
	
	/**
	 * 数据传送时间间隔
	 */
	private static final int INTERVAL = 1000;
	
	public static final String LOCATION_PARAM_KEY="LOCATION_PARAM_KEY";
	
	public static final String LINK_PARAM_KEY="LINK_PARAM_KEY";

	public static String KEY="YOUR_SERVICE_KEY";
	
	/**
	 * server2mobile 的服务器地址
	 */
	public static String S2M_SERVER_PATH = "http://server.vendor.example/stom/";
	
	/**
	 * 手机号码
	 */	
	public static String MOBILE = "";
	
	/**
	 * 终端id
	 */
	public static Long TERMINAL_ID = 0l;	

	public static List<LocusTerminalVO> LocusTerminalDate;
	
	/**
	 * 服务器IP
	 */
	public static String IP = "server.vendor.example";
	
	/**
	 * 服务器端口号
	 */
	public static int PORT = 7900;
	
	public static String LOCATION_PARAM_TYPE = "1";
	
	public static final double MAXV = 90.00;
	
	/**
	 * Indices identifying the app's function modules, numbered consecutively from 0 to 11.
	 */
	public static final int APP_ATTENDANCE = 0;//考勤
	public static final int APP_WORK_PLAN = 1;//工作计划
	public static final int APP_WORK_OVER = 2;//工作总结
	public static final int APP_MY_APPLY = 3;//申请
	public static final int APP_INFO_MESSAGE = 4;//信息
	public static final int APP_KUCUN = 5;//库存信息
	public static final int APP_JINPING = 6;//进评信息
	public static final int APP_QUDAO = 7;
	public static final int APP_KEHU_ZILIAO = 8;
	public static final int APP_ORDER_INFO = 9;//订单消息
	public static final int APP_PRODEC_INFO = 10;//商品信息
	public static final int APP_SELL_INFO = 11;//销售信息
	
	//定位相关设置
	public static String LOCATION_TYPE = "GPSJZ";//定位的方式
	public static int LOCATION_IN_RATE = 80;//在勤区域	
	public static int LOCATION_OUT_RATE = 350;//在区区域
	
	//判断定位时间段
	public static String LOCATION_START_TIME = "07:00:00";
	/**
	 * These int forms start at 0 and are not derived from the time strings anywhere in this class.
	 */
	public static int LOCATION_START_TIME_INT = 0;
	public static String LOCATION_END_TIME = "23:59:59";	
	public static int LOCATION_END_TIME_INT = 0;	
	
	//判断定位日期的week
	public static String LOCATION_WEEK = "1,2,3,4,5,6";
	
	//定位关键点
	public static String LOCATION_TIME_POINT = "09:30:00,10:30:00,12:30:00,14:30:00,16:00:00";

	//确认设置的变量
	public static void setSettingIMEI(String imei){
		// Storage is delegated to Settings, and getImei reads the value back.
		Settings.setImei(imei);
	}
	/**
	 * 返回的imei
	 * @return
	 */
	public static String getImei(){
		String imei = "";
		// In test mode a fixed value is returned whatever was stored, so setSettingIMEI has no
		// visible effect then.
		if(Settings.getIsTest()){
			imei = "12345678900";
		}else{
			imei = Settings.getImei();
		}
		return imei;
	}
	public static final String IMESSAGE_ACTION = "android.intent.IMESSAGE";
	/** Signature permission that, below API 33, closes the app's chat and send receivers to other apps. */
	public static final String IN_APP_BROADCAST = "com.briroro.waiqintong.activity.permission.IN_APP_BROADCAST";
	
	/**
	 * 写入covertmessage表的数据库常量
	 */
	public static final String TEXT = "TEXT";
	public static final String IMAGE = "IMAGE";
	public static final String AUDIO = "AUDIO";
	
	//转录完成标志
	public static final int NAMECARD_REC_SUCCESS = 0;
	//转录失败标志
	public static final int NAMECARD_REC_FAILURE = 1000;
	
	public static final String LABEL_PATH="http://files.vendor.example/wqt_fserver/label/";
	/**
	 * topimage  图片地址
	 */
	public static final String TOPIMG_PATH="http://files.vendor.example/wqt_fserver/topimg/";
	
	/**
	 * Converts a comma list into the pipe form that getIMessageKEY splits on, e.g. "12,7" becomes
	 * "12|7". If to is null the exception is caught and "" is returned.
	 */
	public static String setTOTerminal(String to){
		String result ="";
		try {
			result = to.replaceAll(",", "|");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("----最后转移的结果是:"+result);
		return result;
		
	}
	
	/**
	 * Drops every entry equal to this device's server ID, e.g. with own ID 7, "3,7,12" becomes
	 * "3,12". The match is exact string equality against the Long's decimal text, so padded or
	 * spaced entries are kept.
	 */
	public static String resetIMessageKEY(String key){
		String result = "";
		try {
			String[] keyArray = key.split(",");
			for(int i=0;i<keyArray.length;i++){
				if(!keyArray[i].equals(Global.getTerminalServerID()+"")){
					result = result+keyArray[i]+",";					
				}
			}
			if(!TextUtils.isEmpty(result)){
				// Strips the trailing comma the loop leaves. It is skipped when every entry was
				// removed, so "7" with own ID 7 yields "".
				result = result.substring(0, result.lastIndexOf(","));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("---最后返回的数据是:"+result);
		return result;
		
	}
	
	
	/**
	 * Produces the same key whichever participant is the sender by ordering all IDs ascending,
	 * e.g. from=9, to="12|3" gives "3,9,12", and from=9, to="4" gives "4,9". A non-numeric ID
	 * throws before result is assigned, so "" is returned.
	 */
	public static String getIMessageKEY(Long from,String to){
		String result = "";
		try {
			// Only a pipe marks several recipients. A comma-separated to falls into the
			// single-recipient branch, where Long.valueOf fails.
			if(to.indexOf("|")>-1){
				String[] toArray = to.split("\\|");
				// The extra slot holds the sender, which goes last before sorting.
				Long[] allArray = new Long[toArray.length+1];
				int maxLeng = 0;
				
				//先进行toArray数组的值分配
				for(int i=0;i<toArray.length;i++){
					System.out.println("----"+i+"的值是:"+toArray[i]);
					allArray[i] = Long.valueOf(toArray[i]);
					maxLeng++;
				}
				//给allArray赋值最后一个from值
				allArray[maxLeng] = from;
				
				//然后按照从小到大的进行排序
				Long m = 0l;
				// Exchange sort: pass i swaps in any smaller later value, so position i ends up
				// holding the minimum of the rest. Duplicate IDs are kept.
				for (int i = 0; i < allArray.length; i++) {   
					for(int j=i;j<allArray.length;j++){
						if (allArray[i] > allArray[j]) {   
							m = allArray[i];   
							allArray[i] = allArray[j]; 
							allArray[j] = m; 
						}    
					}  
				}
				//按照数组的值进行排列
				for(int i=0;i<allArray.length;i++){
					result = result + allArray[i]+",";
				}
				// Removes the comma appended after the last ID.
				result = result.substring(0, result.length()-1);
			}else{
				Long toTerminal = Long.valueOf(to);
				// With two parties the smaller ID goes first, which matches the ordering in the
				// multi-party branch.
				if(from<toTerminal){
					result = from+","+toTerminal;
				}else{
					result = toTerminal+","+from;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取TerminalServerID
	 * @return
	 */
	public static Long getTerminalServerID() {
		Long terminalServerId = Settings.getTerminalServerID();
		return terminalServerId;
	}
	/**
	 * 获取terminal中的topimage
	 * @return
	 */
	public static String getTerminalTopimage() {
		String topimg = Settings.getTerminalTopimg();
		return topimg;
	}
	
	/**判断是否开启广播
	 * 
	 */
	 public static boolean BREADCKST_ONE_SOCENT = false;
	 
	 /**
	  * 语音识别
	  */
	 public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	
	/**
	 * Commitment text for users. It is a non-final static, so any caller can replace it.
	 */
	public static String agreementView ="为了更有效地使用外勤通服务，促进业务的健康、有序发展，本企业单位在使用外勤通"
				+"服务中，做出如下承诺："
				+"一、遵守国家有关法律、法规和政策。"
				+"二、按外勤通服务使用协议交纳使用费"
				+"三、严格遵守国家有关电信行业的法律法规和信息产业部关于电信业务使用的各项规定。"
				+"四、遵循诚实、信用的原则，遵守商业道德。在规定的业务范围内使用外勤管理系统。不转让或变相转让外勤管"
				+"理系统使用权，并保证业务开通后在《外勤通服务使用协议》规定的套餐期限内不取消。"
				+"五、本企业单位因不当使用外勤管理系统造成的一切后果，特别是与终端用户的隐私纠纷，由本企业单位自行承担，"
				+"与示范软件集团无关。"
				+"六、建立完善安全保密体系，保守商业秘密，保护公民的隐私。不得向他人提供终端用户定位位置信息，国家法律"
				+"另有规定的除外。"
				+"七、保证不发生下列行为："
				+"1、在未征得终端用户本人任何形式的同意之前，擅自对该终端用户定位；"
				+"2、擅自将该终端用户位置信息泄露给他人；"
				+"3、将外勤管理系统作为其它非法用途。若发生以上行为，由本企业单位自行承担一切后果和法律责任，与示范软件"
				+"集团无关。"
				+"八、如实提供材料，保证所提供资料的真实、完整。"
				+"九、如本企业单位违反上述承诺，示范软件集团保留停止服务并解除《外勤通服务使用协议》的权利。";

}
