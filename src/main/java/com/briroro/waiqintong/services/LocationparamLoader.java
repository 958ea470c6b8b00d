/*
 * Fetches this terminal's location parameters from the server once per run. When the reply's
 * result field is exactly "success", the whole reply is saved to settings and applied through
 * ConfigUtil.initLocation. Any exception is printed and the run ends without a retry.
 */
package com.briroro.waiqintong.services;

import android.content.Context;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.ConfigUtil;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;

import java.util.HashMap;

/**
 * 从服务器上请求定位参数
 */
public class LocationparamLoader implements Runnable {
	
	private HttpPostService httpService = null;
	
	public LocationparamLoader(HttpPostService httpService,Context ctx){
		this.httpService = httpService;
		Settings.setSettings(ctx);
	}

	@Override
	public void run() {
		System.out.println("-----进入了请求服务器上定位参数的线程");
		try {
			// The request body is a JSON-like string in single quotes that carries the IMEI and
			// key, posted as the form field "param".
			String param = "{'imei':'"+Global.getImei()+"','key':'"+Global.KEY+"'}";
			HashMap<String, String> parameter = new HashMap<String,String>();
			parameter.put("param", param);
			String result = httpService.Post("service/terminalparam/getterminalparamimei", parameter);
			//日志中不输出key
			System.out.println("13333-----参数是:{'imei':'"+Global.getImei()+"'}");
			System.out.println("13333-----请求定位参数返回的信息是:"+result);
			// A null reply leaves the saved parameters untouched.
			if(result!=null){
				String successFlg = JsonUtils.getString("result", result);
				if("success".equals(successFlg)){
					//将当前服务器获取到的数据保存到Setting文件
					Settings.setLocationparam(result);
					ConfigUtil.initLocation(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
