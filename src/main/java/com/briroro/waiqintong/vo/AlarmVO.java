package com.briroro.waiqintong.vo;

/**
 * Data holder for one fence alarm, read from the local alarm table by AlarmListActivity
 * and shown by AlarmAdapter. Getters and setters pass values through unchanged.
 */
public class AlarmVO {

	/**
	 * Alarm kind as free text; AlarmAdapter shows the entering icon only for "进入区域".
	 */
	private String type;

	private String address;

	private String area;

	private String createtime;

	/**
	 * Coordinates are primitives because they are always read from a REAL column;
	 * an unset value reads as 0.
	 */
	private double lng;

	private double lat;

	/**
	 * Boxed Long. AlarmAdapter passes it on to a method that unboxes it, so it
	 * must be set before a row is tapped.
	 */
	private Long terminalId;

	private String terminalName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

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

	public Long getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(Long terminalId) {
		this.terminalId = terminalId;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}
}
