package com.briroro.waiqintong.vo;

import java.io.Serializable;

/**
 * Serializable data holder for one draft in t_draft_apply. The same table holds
 * application drafts (typeFlag 0) and work-log drafts (typeFlag 1). It travels as the "data"
 * extra back to WriteApplyActivity or WriteWorklogActivity.
 */
public class DraftApplyVO implements Serializable {

	/**
	 * Kept fixed so an instance put in an Intent reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int row id, passed to DraftDBService.deleteApply(int); 0 when unsaved.
	 */
	private int id;

	private int typeFlag;

	/**
	 * The resource id of the checked type RadioButton, restored with RadioGroup.check.
	 */
	private int typeId;

	/**
	 * The readable label of that type.
	 */
	private String type;

	private String content;

	private String createtime;

	/**
	 * Empty draft; the writing screens fill it with setters before saving.
	 */
	public DraftApplyVO() {
	}

	/**
	 * Draft read back from t_draft_apply, in column order.
	 */
	public DraftApplyVO(int id, int typeFlag, int typeId, String type, String content,
			String createtime) {
		this.id = id;
		this.typeFlag = typeFlag;
		this.typeId = typeId;
		this.type = type;
		this.content = content;
		this.createtime = createtime;
	}

	public int getId() {
		return id;
	}

	public int getTypeFlag() {
		return typeFlag;
	}

	public void setTypeFlag(int typeFlag) {
		this.typeFlag = typeFlag;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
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
}
