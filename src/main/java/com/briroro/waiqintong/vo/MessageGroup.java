package com.briroro.waiqintong.vo;

/**
 * Data holder for one row of the message centre: a message type (AUDIT, WORKLOG,
 * IMESSAGE, ...) or one chat conversation, with its latest text and unread count.
 */
public class MessageGroup {

	/**
	 * Boxed Long: DBService.saveMessageGroup inserts when it is null and updates otherwise.
	 */
	private Long id;

	private String type;

	private String lastContent;

	private String createtime;

	/**
	 * For a chat, the terminal ids of its members; unused by the other types.
	 */
	private String key;

	/**
	 * Unread count; a primitive, so a new group starts at 0.
	 */
	private int noread;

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

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getNoread() {
		return noread;
	}

	public void setNoread(int noread) {
		this.noread = noread;
	}
}
