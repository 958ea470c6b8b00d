package com.briroro.waiqintong.plugin.jhyy.vo;

/**
 * One goods specification (row of t_specification): local id, server id and text.
 */
public class SpecificationVO {

	private long id;

	private Long serverId;

	private String specification;

	public void setId(long id) {
		this.id = id;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}
}
