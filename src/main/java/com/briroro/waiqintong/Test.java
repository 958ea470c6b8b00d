/*
 * Command-line check that posts the service key to the province and city list endpoints, prints
 * both raw responses, then parses the province response's "data" object into a JSONArray and
 * prints its length.
 */
package com.briroro.waiqintong;

import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test {
	/**
	 * Only a JSONException from parsing is caught here. Any other exception propagates out of
	 * main.
	 */
	public static void main(String args[]){
        try{
        	getCity();
        	
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
	
	
	/**
	 * 获取城市列表
	 * @throws JSONException 
	 */
	public static void getCity() throws JSONException {
		HttpPostService httpPostService = null;
		// The service key is wrapped in a single-quoted JSON-style string and sent under the form
		// field "param".
		String param = "{'key':'" + Global.KEY + "'}";
		System.out.println("param====="+param);
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("param", param);
		String promaryResult = httpPostService.Post("service/promary/getallpromarys",parameter);
		// Both requests reuse the same parameter map.
		String cityResult = httpPostService.Post("service/city/getallcitys", parameter);
		System.out.println("-----------------------省份数据是:"+promaryResult);
		System.out.println("-----------------------城市数据是:"+cityResult);
		//得到内容字符串
		JSONObject promaryData = JsonUtils.getJSONObject("data", promaryResult);
		JSONArray arr = new JSONArray(promaryData.toString());
		System.out.println("-----------------------省份数据是:"+arr.length());
	}
}
