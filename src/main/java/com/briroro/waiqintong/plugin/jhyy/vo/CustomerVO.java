package com.briroro.waiqintong.plugin.jhyy.vo;

import java.io.Serializable;

/**
 * One customer (store) of the business-helper plug-in, as listed by bizjhclientinfo/list.
 * Serializable because it is passed to CustomerDetailsActivity as the extra "customer".
 */
public class CustomerVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String storename;

	private String storenumber;

	private String storetype;

	private String storeaddress;

	private String markaddress;

	private String tel;

	private String agent;

	/**
	 * 0 for a counter (专柜) store; boxed so that an unknown value reads as null.
	 */
	private Integer counters;

	private String focuslevel;

	private String contacts;

	private String createtime;

	private String createUser;

	private String area;

	private String division;

	/**
	 * "Y" when the store has been marked on the map.
	 */
	private String ismark;

	private String longitude;

	private String latitude;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public void setStorenumber(String storenumber) {
		this.storenumber = storenumber;
	}

	public String getStoretype() {
		return storetype;
	}

	public void setStoretype(String storetype) {
		this.storetype = storetype;
	}

	public String getStoreaddress() {
		return storeaddress;
	}

	public void setStoreaddress(String storeaddress) {
		this.storeaddress = storeaddress;
	}

	public void setMarkaddress(String markaddress) {
		this.markaddress = markaddress;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public Integer getCounters() {
		return counters;
	}

	public void setCounters(Integer counters) {
		this.counters = counters;
	}

	public String getFocuslevel() {
		return focuslevel;
	}

	public void setFocuslevel(String focuslevel) {
		this.focuslevel = focuslevel;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getIsmark() {
		return ismark;
	}

	public void setIsmark(String ismark) {
		this.ismark = ismark;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
