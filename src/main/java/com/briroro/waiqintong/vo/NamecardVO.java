package com.briroro.waiqintong.vo;

/**
 * One business card (row of t_namecard), filled from the card-scanner service or the
 * local table.
 */
public class NamecardVO {

	private int id;

	private String uid;

	private String name;

	private String email;

	private String mobile1;

	private String mobile2;

	private String tel1;

	private String tel2;

	private String fax;

	private String companyName;

	private String companyAddress;

	private String website;

	private String title;

	private short state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getTel1() {
		return tel1;
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setState(short state) {
		this.state = state;
	}

	/**
	 * Values of every column except id, in the column order of t_namecard (uid, name, email,
	 * mobile1, mobile2, tel1, tel2, fax, companyName, companyAddress, website, title, state), for
	 * binding to the insert and update statements of NameCardDBService.
	 */
	public Object[] getNotIdAllFieldValue() {
		return new Object[] { uid, name, email, mobile1, mobile2, tel1, tel2, fax, companyName,
				companyAddress, website, title, state };
	}
}
