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

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
