/*
 * Moves connection and location settings into the static fields of Global, either from server
 * replies (the JSON object under "data") or from one-line JSON files in a folder on external
 * storage. Each setter overwrites its file with a single record, and the matching getter reads
 * that first line back into Global, so the key names used by a setter and its getter must stay
 * identical. All methods are static and synchronized on the class, so file writes, reads and
 * Global updates from different threads do not interleave. Errors are printed and swallowed;
 * callers never see an exception.
 */
package com.briroro.waiqintong.tools;

import android.os.Environment;

import com.briroro.waiqintong.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 配置文件读取类
 * 
 */
public class ConfigUtil {

	public static final String CONFIG_FILE_PATH = "waiqintong/";

	public static final String CONFIG_FILE_NAME = "connect.properties";

	public static final String LOCATION_FILE_NAME = "location.properties";

	/**
	 * 
	 * @Title: setLocation
	 * @Description: 存储location到本地
	 * @param @param locationParamType
	 * @param @param locationType
	 * @param @param locationInRate
	 * @param @param locationOutRate
	 * @param @param locationStartTime
	 * @param @param locationEndTime
	 * @param @param locationTimePoint
	 * @param @param locationWeek
	 * @return void
	 * @throws
	 */
	public static synchronized void setLocation(String locationParamType,
			String locationType, int locationInRate, int locationOutRate,
			String locationStartTime, String locationEndTime,
			String locationTimePoint, String locationWeek) {
		// Proceeds for every storage state except MEDIA_UNMOUNTED, so a read-only or missing card
		// still gets a write attempt, and its failure lands in the catch below.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED)) {
			FileWriter writer = null;
			try {
				String filepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File dir = new File(filepath + "/" + CONFIG_FILE_PATH);
				if (!dir.exists()) {
					dir.mkdirs(); // 如果路径不存在则先创建路径
				}
				// Passing false truncates the file, so it only ever holds the latest record.
				writer = new FileWriter(filepath + "/" + CONFIG_FILE_PATH + "/"
						+ LOCATION_FILE_NAME, false);
				// Keys are lower-case and must match those read in getLocation. They are not the
				// camelCase keys used in server replies. The two rates are written inside quotes.
				String json = "{'paramtype':'" + locationParamType
						+ "','locationtype':'" + locationType + "','inrate':'"
						+ locationInRate + "','outrate':'" + locationOutRate
						+ "','starttime':'" + locationStartTime + "','endtime':'"
						+ locationEndTime + "','timepoint':'"
						+ locationTimePoint + "','week':'" + locationWeek + "'}";

				writer.write(json);
				// getLocation reads only the first line, so the record must stay on one line.
				writer.write("\r\n");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 
	 * @Title: initLinkparam
	 * @Description: 存储连接S2M的参数到内存中
	 * @param @param param
	 * @return void
	 * @throws
	 */
	public static synchronized void initLinkparam(String param) {
		JSONObject json;
		try {
			json = JsonUtils.getJSONObject("data", param);
			// Without stmServerUri nothing in Global changes. Once it is present, a missing later
			// key or a non-numeric socketPort throws after the earlier fields are already
			// assigned, leaving Global partly updated.
			if (json.has("stmServerUri")) {
				Global.S2M_SERVER_PATH = json.getString("stmServerUri");
				Global.IP = json.getString("socketIp");
				Global.PORT = Integer.parseInt(json.getString("socketPort"));
				Global.KEY = json.getString("connectKey");
				System.out.println("---------S2M平台的地址:" + Global.S2M_SERVER_PATH);
				System.out.println("---------S2M平台的IP:" + Global.IP);
				System.out.println("---------S2M平台的端口:" + Global.PORT);
				// The key is masked so it does not reach the log.
				System.out.println("---------S2M平台的KEY:***");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @Title: initLocation
	 * @Description: 存储从S2M平台过来的定位参数到内存中
	 * @param @param param
	 * @return void
	 * @throws
	 */
	public static synchronized void initLocation(String param) {
		JSONObject json;
		try {
			json = JsonUtils.getJSONObject("data", param);
			// Fields are assigned in order, so an exception on a missing key keeps the values set
			// before it.
			Global.LOCATION_PARAM_TYPE = json.getString("paramType");
			Global.LOCATION_TYPE = json.getString("locationType");
			Global.LOCATION_END_TIME = json.getString("endTime");
			Global.LOCATION_IN_RATE = json.getInt("inRate");
			Global.LOCATION_OUT_RATE = json.getInt("outRate");
			Global.LOCATION_START_TIME = json.getString("startTime");
			Global.LOCATION_TIME_POINT = json.getString("timepoint");
			Global.LOCATION_WEEK = json.getString("week");
			// Only for parameter type "1" are the times turned into seconds since midnight;
			// seconds in the text are ignored. For example, "08:30" gives 8*3600 + 30*60 = 30600.
			// A value without a colon throws after the string fields are set.
			if ("1".equals(Global.LOCATION_PARAM_TYPE)) {
				String[] st = Global.LOCATION_START_TIME.split(":");
				Global.LOCATION_START_TIME_INT = Integer.parseInt(st[0]) * 60
						* 60 + Integer.parseInt(st[1]) * 60;
				String[] et = Global.LOCATION_END_TIME.split(":");
				Global.LOCATION_END_TIME_INT = Integer.parseInt(et[0]) * 60
						* 60 + Integer.parseInt(et[1]) * 60;
				
				System.out.println("---------开始时间是:"+Global.LOCATION_START_TIME_INT);
				System.out.println("---------结束时间是:"+Global.LOCATION_END_TIME_INT);
			}
			System.out.println("---------定位参数类型:"+Global.LOCATION_PARAM_TYPE);
			System.out.println("---------定位方式:"+Global.LOCATION_TYPE);
			System.out.println("---------定位结束时间:"+Global.LOCATION_END_TIME);
			System.out.println("---------定位接收频率:"+Global.LOCATION_IN_RATE);
			System.out.println("---------定位发送频率:"+Global.LOCATION_OUT_RATE);
			System.out.println("---------定位开始时间:"+Global.LOCATION_START_TIME);
			System.out.println("---------定位时间点:"+Global.LOCATION_TIME_POINT);
			System.out.println("---------定位周期:"+Global.LOCATION_WEEK);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @Title: getLocation
	 * @Description: 读取位置参数到内存中
	 * @return void
	 * @throws
	 */
	public static synchronized void getLocation() {
		// Restores the fields saved by setLocation but not the *_INT seconds values, which only
		// initLocation computes.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED)) {
			FileReader reader = null;
			BufferedReader fileContent = null;
			try {
				String filepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File file = new File(filepath + "/" + CONFIG_FILE_PATH + "/"
						+ LOCATION_FILE_NAME);
				// Returning here still runs the finally block, where both readers are null and
				// nothing is closed.
				if (!file.exists()) {
					return;
				}
				reader = new FileReader(file);
				fileContent = new BufferedReader(reader);
				// Only the first line is parsed, matching the single record written by
				// setLocation.
				String content = fileContent.readLine();

				Global.LOCATION_PARAM_TYPE = JsonUtils.getString("paramtype",
						content);
				Global.LOCATION_TYPE = JsonUtils.getString("locationtype",
						content);
				Global.LOCATION_IN_RATE = JsonUtils.getInt("inrate", content);
				Global.LOCATION_OUT_RATE = JsonUtils.getInt("outrate", content);
				Global.LOCATION_START_TIME = JsonUtils.getString("starttime",
						content);
				Global.LOCATION_END_TIME = JsonUtils.getString("endtime",
						content);
				Global.LOCATION_WEEK = JsonUtils.getString("week", content);
				Global.LOCATION_TIME_POINT = JsonUtils.getString("timepoint",
						content);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The BufferedReader is closed before the FileReader it wraps.
					if (fileContent != null) {
						fileContent.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @Title: getConfig
	 * @Description: 读取系统配置参数到内存中
	 * @return void
	 * @throws
	 */
	public static synchronized void getConfig() {
		// Reads the file written by setConfig, using the same four keys.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED)) {
			FileReader reader = null;
			BufferedReader fileContent = null;
			try {
				String filepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File file = new File(filepath + "/" + CONFIG_FILE_PATH + "/"
						+ CONFIG_FILE_NAME);
				if (!file.exists()) {
					return;
				}
				reader = new FileReader(file);
				fileContent = new BufferedReader(reader);
				String content = fileContent.readLine();
				Global.IP = JsonUtils.getString("ip", content);
				// The port is stored as text and parsed here. A non-numeric value throws after
				// Global.IP is already set.
				Global.PORT = Integer.parseInt(JsonUtils.getString("port",
						content));
				Global.S2M_SERVER_PATH = JsonUtils.getString("stmuri", content);
				Global.KEY = JsonUtils.getString("key", content);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileContent != null) {
						fileContent.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @Title: setConfig
	 * @Description: 存储系统配置参数
	 * @param @param ip
	 * @param @param port
	 * @param @param stmuri
	 * @param @param key
	 * @return void
	 * @throws
	 */
	public static synchronized void setConfig(String ip, String port,
			String stmuri, String key) {
		// Uses the same storage check and overwrite behaviour as setLocation. No line break is
		// written, but readLine in getConfig still returns the whole record.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED)) {
			FileWriter writer = null;
			try {
				String filepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File dir = new File(filepath + "/" + CONFIG_FILE_PATH);
				if (!dir.exists()) {
					dir.mkdirs(); // 如果路径不存在则先创建路径
				}
				writer = new FileWriter(filepath + "/" + CONFIG_FILE_PATH + "/"
						+ CONFIG_FILE_NAME, false);
				String json = "{'ip':'" + ip + "','port':'" + port
						+ "','stmuri':'" + stmuri + "','key':'" + key + "'}";
				writer.write(json);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
