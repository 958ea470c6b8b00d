package com.briroro.waiqintong.vo;

/**
 * One client stop of a visit plan (row of t_visit_poi) with its sign-in and sign-out times.
 */
public class VisitMarkVO {

	private Long id;

	private Long visitID;

	private Long customId;

	private String customName;

	private String signInTime;

	private String signOutTime;

	private String visitContent;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getVisitID() {
		return visitID;
	}

	public void setVisitID(Long visitID) {
		this.visitID = visitID;
	}

	public Long getCustomId() {
		return customId;
	}

	public void setCustomId(Long customId) {
		this.customId = customId;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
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

	public String getVisitContent() {
		return visitContent;
	}

	public void setVisitContent(String visitContent) {
		this.visitContent = visitContent;
	}
}
