package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * Serializable data holder for one client (customer). It travels as the "clients"
 * extra to ClientsContactActivity and EditClientsActivity. Getters and setters do no checks.
 */
public class ClientsVO implements Serializable {

	/**
	 * Kept fixed so an instance put in an Intent reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row id. The Long fields are boxed and may be null; ClientsContactActivity
	 * calls toString() on serverId, so a client shown there must have one.
	 */
	private Long id;

	private String name;

	private String fixedTelephone;

	private String website;

	private String address;

	private String email;

	private String createtime;

	/**
	 * Pinyin of the name; SelectClientsAdapter builds its index sections from it.
	 */
	private String namePy;

	private String telphone;

	private Long serverId;

	private Long areaId;

	/**
	 * Initial check state in the client picker (SelectClientsAdapter); false by default.
	 */
	private boolean selected;

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFixedTelephone() {
		return fixedTelephone;
	}

	public void setFixedTelephone(String fixedTelephone) {
		this.fixedTelephone = fixedTelephone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getNamePy() {
		return namePy;
	}

	public void setNamePy(String namePy) {
		this.namePy = namePy;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
