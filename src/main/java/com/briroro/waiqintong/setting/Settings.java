/*
 * Keeps app settings, login details, profile fields and traffic counters in the default
 * SharedPreferences, behind static typed setters and getters. setSettings must run first with a
 * Context, because every other method uses the static settings reference and throws
 * NullPointerException while it is still null; SocketChannelUtil.getInstance calls it on first
 * use. Each setter goes through putValue, which picks the typed put from the runtime type and
 * commits at once, so the value is written before the setter returns. Each getter gives its own
 * default for a missing key, and a key must be read with the same type it was written with, or
 * SharedPreferences throws ClassCastException.
 */
package com.briroro.waiqintong.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briroro.waiqintong.vo.MyProfileVO;

/**
 * SharedPreferences工具类
 */
public class Settings {
    /**
     * Replaced by a fresh editor on each putValue call; no other method reads it.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Set by setSettings and null until then.
     */
    private static SharedPreferences settings;

    /**
     * Calling it again, as getInstance and sendMsgok do, only points settings at the default
     * preferences of the given context.
     */
    public static void setSettings(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Picks the typed put by runtime type: Boolean, Float, Integer and Long get their own put, and
     * anything else is cast to String. A Double therefore throws ClassCastException before
     * anything is written. A Long 5 goes to putLong but an Integer 5 goes to putInt, and the two
     * must be read back with different getters.
     */
    public static void putValue(String key, Object value) {
        editor = settings.edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else
            editor.putString(key, (String) value);
        // commit writes synchronously on the calling thread; its boolean result is not checked, so
        // a failed write goes unnoticed.
        editor.commit();
    }

    public static void setCorpdomain(String corpdomain) {
        putValue("corpdomain", corpdomain);
    }

    public static String getCorpdomain() {
        return settings.getString("corpdomain", "");
    }

    public static void setAutoLogin(boolean isAutoLogin) {
        putValue("autoLogin", isAutoLogin);
    }

    public static boolean getAutoLogin() {
        return settings.getBoolean("autoLogin", false);
    }

    public static void setPwd(String pwd) {
        putValue("pwd", pwd);
    }

    public static String getPwd() {
        return settings.getString("pwd", "");
    }

    public static void setIsTest(boolean isfirstMyClients) {
        putValue("isTest", isfirstMyClients);
    }

    public static boolean getIsTest() {
        return settings.getBoolean("isTest", false);
    }

    public static void setIsfirstMyClients(boolean isfirstMyClients) {
        putValue("isfirstMyClients", isfirstMyClients);
    }

    public static boolean getIsfirstMyClients() {
        // Unlike most flags here, this one reads as true until it has been set false.
        return settings.getBoolean("isfirstMyClients", true);
    }

    public static void setUser(String name) {
        putValue("userId", name);
    }

    public static String getUserId() {
        // Returns "0", not an empty string, when nothing has been stored; setUser writes this same
        // key.
        return settings.getString("userId", "0");
    }

    public static void setAreaId(Long areaId) {
        putValue("areaId", areaId);
    }

    public static Long getAreaId() {
        return settings.getLong("areaId", 0L);
    }

    public static void setLastId(Long areaId) {
        // Stored under the key lastServerId, which getLastId reads back with a default of 0.
        putValue("lastServerId", areaId);
    }

    public static Long getLastId() {
        return settings.getLong("lastServerId", 0L);
    }

    public static void setUploadInfo(String name) {
        putValue("uploadInfo", name);
    }

    public static String getUploadInfo() {
        return settings.getString("uploadInfo", "");
    }

    public static void setVersionName(String name) {
        putValue("versionName", name);
    }

    public static String getVersionName() {
        return settings.getString("versionName", "");
    }

    public static String getLinkparam() {
        // LINK_PARAM_KEY and LOCATION_PARAM_KEY are literal key strings here, shared by these
        // getters and the setters below.
        return settings.getString("LINK_PARAM_KEY", "");
    }

    public static String getLocationparam() {
        return settings.getString("LOCATION_PARAM_KEY", "");
    }

    public static void setLinkparam(String value) {
        putValue("LINK_PARAM_KEY", value);
    }

    public static void setLocationparam(String value) {
        putValue("LOCATION_PARAM_KEY", value);
    }

    public static void setCompanyID(String companyID) {
        putValue("companyId", companyID);
    }

    public static String getCompanyID() {
        return settings.getString("companyId", "");
    }

    public static void setWorkLog(String companyID) {
        putValue("workLog", companyID);
    }

    public static String getWorkLog() {
        return settings.getString("workLog", "");
    }

    public static String getImei() {
        return settings.getString("terminal_imei", "");
    }

    public static void setImei(String imei) {
        putValue("terminal_imei", imei);
    }

    public static void setBizJhImg(String jhImg) {
        putValue("jhImg", jhImg);
    }

    public static String getBizJhImg() {
        return settings.getString("jhImg", "");
    }

    public static void setVersionCode(String versionJson) {
        putValue("version_code", versionJson);
    }

    public static String getVersionCode() {
        // Returns null rather than an empty string when unset, so callers must check for null.
        return settings.getString("version_code", null);
    }

    public static void setIsShowImg(Boolean isShowImg) {
        putValue("IsShowImg", isShowImg);
    }

    public static void setTerminalTopimage(String isShowImg) {
        putValue("terminal_server_topimg", isShowImg);
    }

    public static void setTerminalServerID(Long isShowImg) {
        putValue("terminal_server_id", isShowImg);
    }

    public static void setLanguage(String language) {
        putValue("Language", language);
    }

    public static void setIsReshData(Boolean resh) {
        putValue("IsReshData", resh);
    }

    public static void setIsLockScreen(Boolean resh) {
        putValue("IsLockScreen", resh);
    }

    public static void setImgUpSize(String size) {
        putValue("ImgUpSize", size);
    }

    public static void setImgLdSize(String size) {
        putValue("ImgLdSize", size);
    }

    public static void setIsRing(Boolean sign) {
        putValue("IsRing", sign);
    }

    public static Boolean getIsShowImg() {
        // Defaults to true; getIsfirstMyClients, getIsLockScreen and getIsRing are the other flags
        // that read as on when never set.
        return settings.getBoolean("IsShowImg", true);
    }

    public static String getLanguage() {
        // An unset language reads as the string "default", not an empty string.
        return settings.getString("Language", "default");
    }

    public static Long getTerminalServerID() {
        // Returns -1 when unset, unlike the 0 default of getAreaId and getLastId; sendMsgok puts
        // this value in its fm field, so an unset id goes out as -1.
        return settings.getLong("terminal_server_id", -1L);
    }

    public static String getTerminalTopimg() {
        return settings.getString("terminal_server_topimg", "");
    }

    public static Boolean getIsReshData() {
        return settings.getBoolean("IsReshData", false);
    }

    public static Boolean getIsLockScreen() {
        return settings.getBoolean("IsLockScreen", true);
    }

    public static String getImgUpSize() {
        // ImgUpSize and ImgLdSize are stored as strings and both default to "1".
        return settings.getString("ImgUpSize", "1");
    }

    public static String getImgLdSize() {
        return settings.getString("ImgLdSize", "1");
    }

    public static Boolean getIsRing() {
        return settings.getBoolean("IsRing", true);
    }

    public static void setIsLogin(Boolean resh) {
        putValue("IsLogin", resh);
    }

    public static Boolean getIsLogin() {
        return settings.getBoolean("IsLogin", false);
    }

    /**
     * 得到配置文件里的我的详细资料
     */
    public static MyProfileVO getMyProfileVO() {
        // Rebuilds a new object from the ten keys that setMyProfile writes; missing keys give
        // empty strings, except mobiletype "1", sex a fixed default and serverId 0.
        MyProfileVO myProfileVO = new MyProfileVO();
        myProfileVO.setName(settings.getString("name", ""));
        myProfileVO.setMobile(settings.getString("mobile", ""));
        myProfileVO.setMobiletype(settings.getString("mobiletype", "1"));
        // serverId must have been stored as a long, or getLong throws ClassCastException.
        myProfileVO.setServerId(settings.getLong("serverId", Long.valueOf("0")));
        myProfileVO.setEmail(settings.getString("email", ""));
        myProfileVO.setNicke(settings.getString("nike", ""));
        myProfileVO.setHeadImage(settings.getString("topimg", ""));
        myProfileVO.setSex(settings.getString("sex", "男"));
        myProfileVO.setArea(settings.getString("area", ""));
        myProfileVO.setAutograph(settings.getString("autograph", ""));

        return myProfileVO;
    }

    /**
     * 把我的详细资料保存到配置文件
     *
     * @param myProfile
     */
    public static void setMyProfile(MyProfileVO myProfile) {
        // Ten separate putValue calls, each with its own commit, so an exception midway leaves
        // some fields new and the rest old; the keys match those read by getMyProfileVO, including
        // "nike" and "topimg".
        putValue("name", myProfile.getName());
        putValue("mobile", myProfile.getMobile());
        putValue("serverId", myProfile.getServerId());
        putValue("email", myProfile.getEmail());
        putValue("nike", myProfile.getNicke());
        putValue("topimg", myProfile.getHeadImage());
        putValue("sex", myProfile.getSex());
        putValue("area", myProfile.getArea());
        putValue("mobiletype", myProfile.getMobiletype());
        putValue("autograph", myProfile.getAutograph());
    }
    /**
     * 设置wifi上行流量
     */
    public static void setUploadWiFiFlow(String flow) {
    	// Flow values are stored as strings and parsed back as ints by the getters.
    	putValue("UploadWiFiFlow", flow);
    }
    /**
     * 获取wifi上行流量
     */
    public static String getUploadWiFiFlow() {
    	// Negative counts read back as "0": a stored "-5" returns "0" and "120" returns "120".
    	// Integer.valueOf throws NumberFormatException for a value that is not a decimal int, such
    	// as an empty string or a number beyond int range.
    	String upWififlow = settings.getString("UploadWiFiFlow", "0");
    	if (Integer.valueOf(upWififlow) <= 0) {
    		upWififlow = "0";
		}
    	return upWififlow;
    }
    /**
     * 设置GPRS上行流量
     */
    public static void setUploadGPRSFlow(String flow) {
    	putValue("UploadGPRSFlow", flow);
    }
    /**
     * 获取GPRS上行流量
     */
    public static String getUploadGPRSFlow() {
    	String upGprsflow = settings.getString("UploadGPRSFlow", "0");
    	// Same clamp to "0" and same parse rule as getUploadWiFiFlow.
    	if (Integer.valueOf(upGprsflow) <= 0) {
    		upGprsflow = "0";
		}
    	return upGprsflow;
    }
    /**
     * 设置WiFi下行流量
     */
    public static void setDownWiFiFlow(String flow) {
    	putValue("DownWiFiFlow", flow);
    }
    /**
     * 获取WiFi下行流量
     */
    public static String getDownWiFiFlow() {
    	String dwWififlow = settings.getString("DownWiFiFlow", "0");
    	// Same clamp to "0" and same parse rule as getUploadWiFiFlow.
    	if (Integer.valueOf(dwWififlow) <= 0) {
    		dwWififlow = "0";
		}
    	return dwWififlow;
    }
    /**
     * 设置GPRS下行流量
     */
    public static void setDownGPRSFlow(String flow) {
    	putValue("DownGPRSFlow", flow);
    }
    /**
     * 获取GPRS下行流量
     */
    public static String getDownGPRSFlow() {
    	String dwGprsflow = settings.getString("DownGPRSFlow", "0");
    	// Same clamp to "0" and same parse rule as getUploadWiFiFlow.
    	if (Integer.valueOf(dwGprsflow) <= 0) {
    		dwGprsflow = "0";
		}
    	return dwGprsflow;
    }
}
