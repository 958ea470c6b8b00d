package com.gotop.wqt.vo;

/**
 * One point of a colleague's track as returned by the track query. Latitude and
 * longitude are boxed Doubles.
 */
public class LocusVO {

	private Long id;

	private Double lat;

	private Double lng;

	private String address;

	private String locType;

	private String locSource;

	private String time;

	public void setId(Long id) {
		this.id = id;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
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
