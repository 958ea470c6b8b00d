package com.briroro.waiqintong.vo;

/**
 * Data holder for one visit note written about a client, listed by
 * VisitHistoryActivity and stored with DBService.saveCustomVisit.
 */
public class CustomVisitVO {

	private Long id;

	private Long serverID;

	/**
	 * Server id of the client the note is about.
	 */
	private Long customID;

	private String content;

	/**
	 * Name of the terminal user who wrote the note.
	 */
	private String createuser;

	/**
	 * Portrait file name of that user.
	 */
	private String topImg;

	private String createtime;

	private Long terminalID;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getServerID() {
		return serverID;
	}

	public void setServerID(Long serverID) {
		this.serverID = serverID;
	}

	public Long getCustomID() {
		return customID;
	}

	public void setCustomID(Long customID) {
		this.customID = customID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public Long getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(Long terminalID) {
		this.terminalID = terminalID;
	}
}
