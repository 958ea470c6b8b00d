/*
 * Time and date helpers for location tracking: a speed check between two timestamped coordinates,
 * work-day and work-time tests against settings held in Global, a version-code formatter and a
 * relative-time label. Times of day are handled as seconds since local midnight. getTime produces
 * that value for now, and parseTime computes it from H:m:s strings, so the two can be compared
 * directly.
 */
package com.briroro.waiqintong.tools;

import com.briroro.waiqintong.Global;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 判断坐标点是否超速的工具类
 *
 */
public class TimeUtil {
	
	/**
	 * 检查上一个坐标点与当前坐标点之间的速度是否能超过90公里以内
	 * @param uptime
	 * @param nowtime
	 * @param uplat
	 * @param uplng
	 * @param lat
	 * @param lng
	 * @return
	 */
	public static boolean checkPoint(String uptime,String nowtime,double uplat,double uplng,double lat,double lng){
		boolean flg = true;
		try{
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date newDate = sf.parse(nowtime);
		    Date oldDate = sf.parse(uptime);
		    //取时间戳，判断两个时间的时间差
		    long end = newDate.getTime();
		    long start = oldDate.getTime();
		    // Holds the gap in whole seconds (milliseconds / 1000), so the speed below is distance
		    // per second.
		    long minute = (end - start)/1000;
		    //两个坐标点的距离粗略计算
		    double juli = MapUtil.DistanceOfTwoPoints(uplng, uplat, lng, lat,MapUtil.GaussSphere.Beijing54);
		   
		    //平均速度,时间到秒的速度计算
		    double v = Math.abs(juli/minute);
		    
		    //当平均速度超过90则认定为飞速
		    BigDecimal bd= new BigDecimal(v);
		    // Equal timestamps make the double division give Infinity or NaN. The BigDecimal
		    // constructor throws on these, and the catch then returns false, the same as a
		    // too-fast result.
		    double bv = bd.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();; 
		    if(bv>90){
		    	flg = false;
		    }
		}catch(Exception e){
			e.printStackTrace();
			flg = false;
		}
		return flg;
	}
	
	/**
	 * Uses the first three decimal digits joined by dots: 123 gives "1.2.3" and 1021 gives
	 * "1.0.2". A code below 100 throws StringIndexOutOfBoundsException.
	 */
	public static String getVersionCode(int code){
		String ver = String.valueOf(code);
		String bai = ver.substring(0,1);
		String shi = ver.substring(1,2);
		String ge = ver.substring(2,3);
		String v = bai+"."+shi+"."+ge;
		return v;
	}
	
	/**
	 * 判断是否处于按时间点定位的工作时间
	 */
	public static boolean isPointTimeWork(){
		try{
			boolean flg = false;
			String points = Global.LOCATION_TIME_POINT;
			String[] dataPoint = points.split(",");
			for(int i=0;i<dataPoint.length;i++){
				String ntime = dataPoint[i];
				String[] datapoint = ntime.split(":");
				// Each point is HH:mm or HH:mm:ss; a point with no ":" throws and the method
				// returns false.
				String stime = datapoint[0]+":"+datapoint[1]+":"+"00";
				String etime = datapoint[0]+":"+datapoint[1]+":59";
				
				// The current time, in seconds since midnight, must fall inside the point's minute.
				long nt = getTime();
				long st = parseTime(stime);
				long et = parseTime(etime);
				// Strict bounds leave out the :00 and :59 seconds themselves: for "08:30", st is
				// 30600 and et is 30659.
				if(nt>st && nt<et){
					return true;
				}
			}
			return flg;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Needs at least three colon-separated numbers: "08:30:00" gives 8*3600 + 30*60 + 0 = 30600.
	 */
	public static long parseTime(String time){
		String[] data = time.split(":");
		long result = Integer.valueOf(data[0])*60*60+Integer.valueOf(data[1])*60+Integer.valueOf(data[2]);
		return result;
	}
	
	/**
	 * 是否处于工作日
	 * @return
	 */
	public static boolean isWorkWeek(){
		Date date = new Date();
		int dayOfWeek = date.getDay();
		System.out.println("=============================="+"当前是星期:"+dayOfWeek);
		// Date.getDay counts Sunday as 0; mapping it to 7 numbers the days 1 (Monday) to 7
		// (Sunday).
		if(dayOfWeek==0){
			dayOfWeek = 7;
		}
		String dayWeek = Global.LOCATION_WEEK;
		System.out.println("=============================="+"定位要求的星期参数是:"+dayWeek);
		boolean fla = false;
		// A plain substring test on the setting: for "1,2,3,4,5", Friday (5) matches but Saturday
		// (6) does not.
		if(dayWeek.indexOf(String.valueOf(dayOfWeek))>-1){
			fla = true;
		}
		return fla;
	}
	
	/**
	 * 判断是否处于工作时间段
	 * @return
	 */
	public static boolean isWorkTime(){
        boolean fla = false;
		long ntime = getTime();
		System.out.println("=============================="+"按频率定位的时间段是:"+Global.LOCATION_START_TIME+"至"+Global.LOCATION_END_TIME);
		System.out.println("=============================="+"按频率定位的参数时间段是:"+Global.LOCATION_START_TIME_INT+"至"+Global.LOCATION_END_TIME_INT);
		// Both ends are inclusive and are compared with the seconds since midnight returned by
		// getTime.
		if(ntime>=Global.LOCATION_START_TIME_INT 
				&& ntime<=Global.LOCATION_END_TIME_INT){
			fla = true;
		}
		return fla;
	}
	
	public static long getTime(){
		long day = 0l;
		
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		    Date date = new Date();
			String timeFromt = sf.format(date);
			SimpleDateFormat sfw = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting today's date and parsing it back with 00:00:00 gives local midnight; if
			// this fails, 0 is returned.
			Date ndate = sfw.parse(timeFromt+" 00:00:00");
			
			day = (date.getTime()-ndate.getTime())/1000;//获取当前时间点的秒数
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}
	
	/**
	 * 判断当前时间与创建在时间相差多久
	 */
	public static String DistanceOfTime(Date createTime,Date nowTime){
		// This value stays "false" only when an exception occurs, such as a null date.
		String d = "false";
		try {
			//将2个时间戳相差的毫秒数转化为分钟
			int m = Integer.parseInt((nowTime.getTime() - createTime.getTime()) / (60 * 1000)+"");
			//两个日期进行比较
			SimpleDateFormat simp = new SimpleDateFormat("MM月dd日 HH:mm");
			d = simp.format(createTime);
			// Minutes of 0 or less give 刚刚 and under 60 give a minute count. Under 24 hours gives
			// hours, 24 to 48 hours gives 昨天 and over 48 up to 72 gives 前天. Anything older keeps
			// the MM月dd日 HH:mm text set above. For example, 3000 minutes is h=50, which gives 前天.
			if(m<60){
				if(m<=0){
					d="刚刚";
				}else{
					d = m+"分钟前";
				}
			}else
			if(m>=60){
				int h = m / 60;
				if(h<24){//小于一天内，算小时
					d = h+"小时前";
				}else if(h>=24&&h<=48){//一天之后两天之内，算“昨天”
					d="昨天";
				}else if(h>48&&h<=72){//两天之后三天之内，算“前天”
					d="前天";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}
}
