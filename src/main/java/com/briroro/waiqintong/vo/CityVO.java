package com.briroro.waiqintong.vo;

/**
 * Data holder for one city row: its id, name and the id of its province.
 */
public class CityVO {

	private Long id;

	private String name;

	private Long proId;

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

	public Long getProId() {
		return proId;
	}

	public void setProId(Long proId) {
		this.proId = proId;
	}
}
