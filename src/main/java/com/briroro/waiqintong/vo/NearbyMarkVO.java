package com.briroro.waiqintong.vo;

/**
 * One point of interest near the device, as listed by the sign-in screen. Coordinates and
 * distance are kept as the text the server (or the distance calculation) produced.
 */
public class NearbyMarkVO {

	private Long markID;

	private String markName;

	private String markType;

	private String markAddress;

	private String markLng;

	private String markLat;

	private String markImg;

	/**
	 * Distance from the device, as the text of a double (for example "123.456").
	 */
	private String lengh;

	public Long getMarkID() {
		return markID;
	}

	public void setMarkID(Long markID) {
		this.markID = markID;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getMarkType() {
		return markType;
	}

	public void setMarkType(String markType) {
		this.markType = markType;
	}

	public String getMarkAddress() {
		return markAddress;
	}

	public void setMarkAddress(String markAddress) {
		this.markAddress = markAddress;
	}

	public String getMarkLng() {
		return markLng;
	}

	public void setMarkLng(String markLng) {
		this.markLng = markLng;
	}

	public String getMarkLat() {
		return markLat;
	}

	public void setMarkLat(String markLat) {
		this.markLat = markLat;
	}

	public String getMarkImg() {
		return markImg;
	}

	public void setMarkImg(String markImg) {
		this.markImg = markImg;
	}

	public String getLengh() {
		return lengh;
	}

	public void setLengh(String lengh) {
		this.lengh = lengh;
	}
}
