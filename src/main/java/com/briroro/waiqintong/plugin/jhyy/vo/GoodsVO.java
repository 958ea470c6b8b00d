package com.briroro.waiqintong.plugin.jhyy.vo;

/**
 * One competing goods item (row of t_goods): local id, server id and name.
 */
public class GoodsVO {

	private long id;

	private Long serverId;

	private String goodsName;

	public void setId(long id) {
		this.id = id;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}
