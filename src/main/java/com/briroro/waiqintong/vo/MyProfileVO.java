package com.briroro.waiqintong.vo;

/**
 * The signed-in user's own profile as cached in Settings. Getters and setters pass values
 * through without conversion or checks.
 */
public class MyProfileVO {

	private String name;

	private String mobile;

	private String mobiletype;

	/**
	 * The user's id on the server. A boxed Long, so it may be null when the profile was
	 * rebuilt from a reply that lacked it.
	 */
	private Long serverId;

	private String email;

	private String nicke;

	/**
	 * File name of the portrait on the file server, not a full URL.
	 */
	private String headImage;

	private String sex;

	private String area;

	private String areaId;

	private String autograph;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobiletype() {
		return mobiletype;
	}

	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNicke() {
		return nicke;
	}

	public void setNicke(String nicke) {
		this.nicke = nicke;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}
}
