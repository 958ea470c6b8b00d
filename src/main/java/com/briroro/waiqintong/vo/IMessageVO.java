package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * Serializable data holder for one chat message. CommandExecute puts it in the
 * "messagevo" extra of the IMESSAGE broadcast that ChatActivity receives.
 */
public class IMessageVO implements Serializable {

	/**
	 * Kept fixed so an instance put in an Intent reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row id returned by DBService.saveIMessage.
	 */
	private Long id;

	/**
	 * Text for TEXT messages, a local file path for AUDIO and IMAGE ones.
	 */
	private String content;

	private String ctime;

	/**
	 * Id of the MessageGroup (conversation) the message belongs to.
	 */
	private Long groupID;

	/**
	 * Audio length in seconds; 0 for other kinds.
	 */
	private int length;

	/**
	 * TEXT, AUDIO or IMAGE.
	 */
	private String msgType;

	private String readStatus;

	private String reseStatus;

	/**
	 * SE for a sent message, RE for a received one.
	 */
	private String reseType;

	/**
	 * Server id of the sender.
	 */
	private Long terminalID;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public Long getGroupID() {
		return groupID;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getReseStatus() {
		return reseStatus;
	}

	public void setReseStatus(String reseStatus) {
		this.reseStatus = reseStatus;
	}

	public String getReseType() {
		return reseType;
	}

	public void setReseType(String reseType) {
		this.reseType = reseType;
	}

	public Long getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(Long terminalID) {
		this.terminalID = terminalID;
	}
}
