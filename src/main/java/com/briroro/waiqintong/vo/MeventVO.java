package com.briroro.waiqintong.vo;

/**
 * Data holder for one event record (type, content, time) saved by DBService.saveMevent.
 */
public class MeventVO {

	private String type;

	private String content;

	private String time;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
