/*
 * Obtains this terminal's server-side ID. It starts from the stored ID and keeps posting the IMEI
 * and key until the reply's data object has a positive id. It then saves that id and the "topimg"
 * value to settings. If the stored ID is zero or more, no request is sent.
 */
package com.briroro.waiqintong.services;

import android.content.Context;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用于从服务器上加载当前终端信息
 *
 */
public class TerminalLoaderThread implements Runnable {
	
	private HttpPostService httpService = null;

	public TerminalLoaderThread(HttpPostService httpService,Context ctx){
		this.httpService = httpService;
		Settings.setSettings(ctx);
	}
	
	@Override
	public void run() {
		//如果本地还没有终端在服务器上的ID，则一直请求直到获取成功
		Long terminalID = Global.getTerminalServerID();
		System.out.println("-----终端在服务器上的ID是:"+terminalID);
		// terminalID is not updated inside the loop, so only the break below ends it. After a null
		// reply, a bad id or an exception, the request is sent again at once.
		while(terminalID<0){
			try {
				String param = "{'imei':'"+Global.getImei()+"','key':'"+Global.KEY+"'}";
				HashMap<String, String> parameter = new HashMap<String,String>();
				parameter.put("param", param);
				String result = httpService.Post("service/mobileterminal/getmobileterminal", parameter);
				System.out.println("-----请求服务器上终端详细信息返回信息是:"+result);
				if(result!=null){
					JSONObject jsonObj = JsonUtils.getJSONObject("data", result);
					if(jsonObj.has("id")){
						Long id = jsonObj.getLong("id");
						String topImg = jsonObj.getString("topimg");
						// An id of zero or less is handled like a failed reply.
						if(id>0){
							Settings.setTerminalServerID(id);
							Settings.setTerminalTopimage(topImg);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
