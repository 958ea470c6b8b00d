package com.briroro.waiqintong.plugin.jhyy.vo;

/**
 * One comment on a plug-in work log (row of biz_jh_comment).
 */
public class CommentsVO {

	private Long workLogID;

	private String content;

	private String createtime;

	private String createuser;

	public Long getWorkLogID() {
		return workLogID;
	}

	public void setWorkLogID(Long workLogID) {
		this.workLogID = workLogID;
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

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}
}
