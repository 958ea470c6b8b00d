package com.briroro.waiqintong.vo;

/**
 * A colleague (the contact fields of MobileTerminalVO) with his last reported position, as listed by
 * LocusActivity and kept in Global.LocusTerminalDate for the all-terminals map. Coordinates and
 * distance are strings exactly as received; an unknown coordinate is "".
 */
public class LocusTerminalVO extends MobileTerminalVO {

	private static final long serialVersionUID = 1L;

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
