package com.briroro.waiqintong.vo;

/**
 * One sign-in/sign-out record at a mark, as stored in the t_sign table. Times are plain
 * strings; signStatus is "I" while signed in and "O" after signing out.
 */
public class SignVO {

	private Long id;

	private String signInTime;

	private String signOutTime;

	private String signStatus;

	private Long markID;

	private String markName;

	private String markLng;

	private String markLat;

	private String markAddress;

	private String markType;

	private String lengh;

	private String markImg;

	private Long visitID;

	/**
	 * The sign record id returned by the server (slId); sign-out requests send it back.
	 */
	private Long serverID;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getSignOutTime() {
		return signOutTime;
	}

	public void setSignOutTime(String signOutTime) {
		this.signOutTime = signOutTime;
	}

	public String getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(String signStatus) {
		this.signStatus = signStatus;
	}

	public Long getMarkID() {
		return markID;
	}

	public void setMarkID(Long markID) {
		this.markID = markID;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getMarkLng() {
		return markLng;
	}

	public void setMarkLng(String markLng) {
		this.markLng = markLng;
	}

	public String getMarkLat() {
		return markLat;
	}

	public void setMarkLat(String markLat) {
		this.markLat = markLat;
	}

	public String getMarkAddress() {
		return markAddress;
	}

	public void setMarkAddress(String markAddress) {
		this.markAddress = markAddress;
	}

	public String getMarkType() {
		return markType;
	}

	public void setMarkType(String markType) {
		this.markType = markType;
	}

	public String getLengh() {
		return lengh;
	}

	public void setLengh(String lengh) {
		this.lengh = lengh;
	}

	public String getMarkImg() {
		return markImg;
	}

	public void setMarkImg(String markImg) {
		this.markImg = markImg;
	}

	public Long getVisitID() {
		return visitID;
	}

	public void setVisitID(Long visitID) {
		this.visitID = visitID;
	}

	public Long getServerID() {
		return serverID;
	}

	public void setServerID(Long serverID) {
		this.serverID = serverID;
	}
}
