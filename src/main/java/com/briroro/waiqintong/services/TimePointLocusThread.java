/*
 * Sends one location fix, taken at a scheduled time point, to the server. If the server does not
 * accept it, the fix is cached in the local database instead. run builds a one-element data array
 * from the string fields and posts it. Validate.checkResult judges the reply, and on rejection the
 * fields are parsed into a TerminalLocusVO and saved through DBService.
 */
package com.briroro.waiqintong.services;

import android.content.Context;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.TerminalLocusVO;

import java.util.HashMap;

/**
 * 用于上传指定时间点定位轨迹的线程
 */
public class TimePointLocusThread implements Runnable {
	
	private HttpPostService httpService = null;
	
	private DBService db = null;
	
	private Context ctx = null;
	
	private String address = null;
	private String lat = null;
	private String lng = null; 
	private String locType = null;
	private String radius = null;
	private String time = null;
	
	public TimePointLocusThread(Context ctx,HttpPostService httpService,DBService db,
			String address,String lat,String lng,String locType,String radius,String time){
		Settings.setSettings(ctx);
		this.httpService = httpService;
		this.db = db;
		this.ctx = ctx;
		this.address = address;
		this.lat = lat;
		this.lng = lng; 
		this.locType = locType;
		this.radius = radius;
		this.time = time;
	}

	@Override
	public void run() {
		try {
			StringBuffer sb = new StringBuffer("{'imei':'");
			sb.append(Global.getImei()).append("','key':'").append(Global.KEY).append("','data':[");
			sb.append("{'local_type':'").append(locType).append("','address':'").append(address);
			// lng, lat and accuracy are written without quotes, so they must already be numeric
			// text. For example, lat "39.9" and lng "116.4" give 'lng':116.4,'lat':39.9.
			sb.append("','lng':").append(lng).append(",'lat':").append(lat);
			sb.append(",'accuracy':").append(radius).append(",'createtime':'").append(time).append("'}");
			sb.append("]}");
			String param = sb.toString();

			HashMap<String, String> parameter = new HashMap<String,String>();
			parameter.put("param", param);
			//提交服务器报文
			String result = httpService.Post("service/mobilelocus/uploadLocus", parameter);
			//判断提交位置信息是否成功
			boolean submitFlg = Validate.getInstance().checkResult(result, ctx);
			if(submitFlg){
				System.out.println("------------------上传按时间点定位位置信息成功");
			}else{
				//如果提交失败,缓存到本地
				TerminalLocusVO vo = new TerminalLocusVO();
				vo.setAddress(address);
				// Non-numeric lat, lng or radius throws NumberFormatException here. The outer
				// catch then prints it, and the fix is not cached.
				vo.setLat(Double.parseDouble(lat));
				vo.setLng(Double.parseDouble(lng));
				vo.setLocType(locType);
				vo.setAccuracy(Double.parseDouble(radius));
				vo.setCreatetime(time);
				// close sits in finally so the database is closed even when the save throws. A
				// save error is printed here and does not reach the outer catch.
				db.open();
				try {
					db.saveTerminalLocus(vo);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
