package com.briroro.waiqintong.vo;

/**
 * Data holder for one colleague with his last reported position, as listed by
 * LocusActivity and kept in Global.LocusTerminalDate for the all-terminals map. Coordinates and
 * distance are strings exactly as received; an unknown coordinate is "".
 */
public class LocusTerminalVO {

	private Long serverID;

	private String terminal_name;

	private String nicke;

	private String topimg;

	private String mobile;

	private String autograph;

	private String namePinyin;

	private String imei;

	private String lng;

	private String lat;

	private String address;

	/**
	 * Distance from the user in kilometres, already formatted.
	 */
	private String distance;

	private String locType;

	private String locSource;

	private String time;

	public Long getServerID() {
		return serverID;
	}

	public void setServerID(Long serverID) {
		this.serverID = serverID;
	}

	public String getTerminal_name() {
		return terminal_name;
	}

	public void setTerminal_name(String terminal_name) {
		this.terminal_name = terminal_name;
	}

	public String getNicke() {
		return nicke;
	}

	public void setNicke(String nicke) {
		this.nicke = nicke;
	}

	public String getTopimg() {
		return topimg;
	}

	public void setTopimg(String topimg) {
		this.topimg = topimg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public String getLocSource() {
		return locSource;
	}

	public void setLocSource(String locSource) {
		this.locSource = locSource;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
