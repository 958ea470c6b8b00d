package com.briroro.waiqintong.vo;

/**
 * Data holder for one attendance (position upload) record, kept in the local
 * attendance table and listed by AttendancehistoryActivity.
 */
public class AttendanceVO {

	/**
	 * Local row id, passed to DBService.delAttendance(Long).
	 */
	private Long id;

	/**
	 * Primitive double: callers pass both a cursor double and a parsed Double.
	 */
	private double lng;

	private double lat;

	private String time;

	private String address;

	/**
	 * Boxed Long, because the upload reply id comes from JsonUtils.getLong and may be null.
	 */
	private Long serverID;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Long getServerID() {
		return serverID;
	}

	public void setServerID(Long serverID) {
		this.serverID = serverID;
	}
}
