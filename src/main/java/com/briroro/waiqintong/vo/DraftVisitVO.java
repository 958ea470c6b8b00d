package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * Serializable data holder for one visit-plan draft. It travels as the "data" extra
 * back to ClientsSelectActivity.
 */
public class DraftVisitVO implements Serializable {

	/**
	 * Kept fixed so an instance put in an Intent reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int row id, passed to DraftDBService.deleteVisit(int); 0 when unsaved.
	 */
	private int id;

	private String starttime;

	private String endtime;

	/**
	 * Comma-separated server ids of the chosen clients.
	 */
	private String selectid;

	/**
	 * Plan text, stored decoded (not Base64).
	 */
	private String remark;

	private String createtime;

	/**
	 * Empty draft; ClientsSelectActivity fills it with setters before saving.
	 */
	public DraftVisitVO() {
	}

	/**
	 * Draft read back from the draft table, in column order.
	 */
	public DraftVisitVO(int id, String starttime, String endtime, String selectid, String remark,
			String createtime) {
		this.id = id;
		this.starttime = starttime;
		this.endtime = endtime;
		this.selectid = selectid;
		this.remark = remark;
		this.createtime = createtime;
	}

	public int getId() {
		return id;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getSelectid() {
		return selectid;
	}

	public void setSelectid(String selectid) {
		this.selectid = selectid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
