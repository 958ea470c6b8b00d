package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * One work log of the main app, either written here (t_work_log) or received for review
 * (t_worklog_message). Serializable because it is passed to WorklogViewActivity as the extra
 * "worklog". A null id means the message row has not been stored yet.
 */
public class WorkLogVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String type;

	/**
	 * Base64 text, as sent to and received from the server.
	 */
	private String content;

	private String createtime;

	private String handlerName;

	/**
	 * Kept as text; it is written into SQL unquoted, so it must be a number or null.
	 */
	private String handlerId;

	private String handleContent;

	private String handletime;

	private Long userId;

	private String userName;

	private String msgType;

	private Long serverId;

	private String viewStatus;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	public String getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(String handlerId) {
		this.handlerId = handlerId;
	}

	public String getHandleContent() {
		return handleContent;
	}

	public void setHandleContent(String handleContent) {
		this.handleContent = handleContent;
	}

	public String getHandletime() {
		return handletime;
	}

	public void setHandletime(String handletime) {
		this.handletime = handletime;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getViewStatus() {
		return viewStatus;
	}

	public void setViewStatus(String viewStatus) {
		this.viewStatus = viewStatus;
	}
}
