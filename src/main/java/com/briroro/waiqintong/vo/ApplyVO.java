package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * Serializable data holder for one application (apply). Rows come from t_apply,
 * from TCP pushes and from the submit reply; the whole object travels to ApplyDetaliActivity
 * as the "apply" extra. Getters and setters do no conversion or checks.
 */
public class ApplyVO implements Serializable {

	/**
	 * Kept fixed so an instance put in an Intent reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row id. Null for an object not yet read back from the database.
	 */
	private Long id;

	private String content;

	private String createtime;

	private String handlerName;

	private Long handlerId;

	private String handleContent;

	private String handletime;

	/**
	 * Boxed, like every id here, because the JSON readers return a nullable Long.
	 */
	private Long terminalId;

	private String terminalName;

	/**
	 * W waiting, Y approved, J rejected. Not checked here.
	 */
	private String handleStatus;

	private Long serverId;

	/**
	 * H activity, C business trip, F cost, Q other. Not checked here.
	 */
	private String applyType;

	/**
	 * Y for an application the user wrote, O for one received from someone else.
	 */
	private String userType;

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

	public void setHandlerId(Long handlerId) {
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

	public Long getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(Long terminalId) {
		this.terminalId = terminalId;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public String getHandleStatus() {
		return handleStatus;
	}

	public void setHandleStatus(String handleStatus) {
		this.handleStatus = handleStatus;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
