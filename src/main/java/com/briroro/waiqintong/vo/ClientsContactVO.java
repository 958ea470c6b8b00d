package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * Serializable data holder for one contact person of a client. It travels to
 * EditContactActivity as the "clientsContact" extra. Getters and setters do no checks.
 */
public class ClientsContactVO implements Serializable {

	/**
	 * Kept fixed so an instance put in an Intent reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row id; the Long fields may all be null independently.
	 */
	private Long id;

	private String contactName;

	private String phoneNumber;

	private String officePhone;

	/**
	 * Set only by CommandExecute; nothing stores or shows it yet.
	 */
	private String housePhone;

	private String email;

	private String remarks;

	/**
	 * Server id of the client this contact belongs to.
	 */
	private Long clientsId;

	private Long serverId;

	private Long areaId;

	public void setId(Long id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public void setHousePhone(String housePhone) {
		this.housePhone = housePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Long getClientsId() {
		return clientsId;
	}

	public void setClientsId(Long clientsId) {
		this.clientsId = clientsId;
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
}
