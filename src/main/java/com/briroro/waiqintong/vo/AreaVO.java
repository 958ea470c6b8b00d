package com.briroro.waiqintong.vo;

/**
 * Data holder for one sales area (id and name), used by AreaActivity and AeraDBService.
 */
public class AreaVO {

	private Long id;

	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
