package com.briroro.waiqintong.vo;

/**
 * One visit note received from the server and kept in t_visit_message. A null id means
 * the note has not been stored yet.
 */
public class VisitMessageVO {

	private Long id;

	private Long serverID;

	private String content;

	private String createtime;

	private Long terminalID;

	private Long customID;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getServerID() {
		return serverID;
	}

	public void setServerID(Long serverID) {
		this.serverID = serverID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public Long getCustomID() {
		return customID;
	}

	public void setCustomID(Long customID) {
		this.customID = customID;
	}
}
