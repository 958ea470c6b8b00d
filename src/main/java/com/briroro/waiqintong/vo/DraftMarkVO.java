package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * Serializable data holder for one mark (place) draft in the draft database. It
 * travels as the "data" extra back to MarkMapAddActivity. All values are strings, coordinates
 * included, exactly as the draft table stores them.
 */
public class DraftMarkVO implements Serializable {

	/**
	 * Kept fixed so an instance put in an Intent reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int row id, passed to DraftDBService.deleteMark(int); 0 when unsaved.
	 */
	private int id;

	/**
	 * Mark type label chosen in the spinner.
	 */
	private String savetype;

	private String name;

	private String remark;

	private String address;

	private String lng;

	private String lat;

	/**
	 * Comma-separated local image paths, or null when no image was taken.
	 */
	private String imagePath;

	private String content;

	private String createtime;

	/**
	 * Empty draft; MarkMapAddActivity fills it with setters before saving.
	 */
	public DraftMarkVO() {
	}

	/**
	 * Draft read back from the draft table, in column order.
	 */
	public DraftMarkVO(int id, String savetype, String name, String remark, String address,
			String lng, String lat, String imagePath, String content, String createtime) {
		this.id = id;
		this.savetype = savetype;
		this.name = name;
		this.remark = remark;
		this.address = address;
		this.lng = lng;
		this.lat = lat;
		this.imagePath = imagePath;
		this.content = content;
		this.createtime = createtime;
	}

	public int getId() {
		return id;
	}

	public String getSavetype() {
		return savetype;
	}

	public void setSavetype(String savetype) {
		this.savetype = savetype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
