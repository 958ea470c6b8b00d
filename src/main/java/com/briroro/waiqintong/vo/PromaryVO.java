package com.briroro.waiqintong.vo;

/**
 * One province (row of t_promary): its id and name.
 */
public class PromaryVO {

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
