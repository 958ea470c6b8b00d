package com.briroro.waiqintong.vo;

/**
 * One position of this device, as saved to t_terminal_locus by the timed location thread.
 */
public class TerminalLocusVO {

	private double lng;

	private double lat;

	private String address;

	private String locType;

	private String createtime;

	/**
	 * Radius of the location fix in metres.
	 */
	private double accuracy;

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
}
