package com.briroro.waiqintong.vo;

/**
 * Data holder for one saved mark (place) of the local mark table, used by
 * MarkMapAddActivity, MarkMapListActivity and MarkAdapter. Coordinates are kept as strings.
 */
public class MarkVO {

	/**
	 * Primitive int row id, passed to DBService.delMark(int).
	 */
	private int id;

	private int serverid;

	/**
	 * Type label; MarkAdapter calls equals on it, so rows shown there need one.
	 */
	private String mark_type;

	private String mark_name;

	private String mark_remark;

	private String mark_address;

	private String lat;

	/**
	 * Longitude.
	 */
	private String log;

	/**
	 * Comma-separated local image paths.
	 */
	private String mark_img_path;

	private String createtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	public String getMark_type() {
		return mark_type;
	}

	public void setMark_type(String mark_type) {
		this.mark_type = mark_type;
	}

	public String getMark_name() {
		return mark_name;
	}

	public void setMark_name(String mark_name) {
		this.mark_name = mark_name;
	}

	public String getMark_remark() {
		return mark_remark;
	}

	public void setMark_remark(String mark_remark) {
		this.mark_remark = mark_remark;
	}

	public String getMark_address() {
		return mark_address;
	}

	public void setMark_address(String mark_address) {
		this.mark_address = mark_address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getMark_img_path() {
		return mark_img_path;
	}

	public void setMark_img_path(String mark_img_path) {
		this.mark_img_path = mark_img_path;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
