package com.briroro.waiqintong.plugin.jhyy.vo;

import java.io.Serializable;

/**
 * One work log of the business-helper plug-in (row of biz_jh_workLog). Serializable
 * because it travels as the extra "workLog" between the plug-in screens.
 */
public class WorkLogVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The log's id on the server; before the log is saved, the chosen customer's id.
	 */
	private Long serviceId;

	private String type;

	private String name;

	private String terminalID;

	private String createtime;

	private String focuslevel;

	private String collaborative;

	private String customer;

	private String specification;

	private String goods;

	private String channel;

	private int stock;

	private int inventory;

	private String dispaly;

	private String surface;

	private String layout;

	/**
	 * Boxed, because replies may lack the key and then the value is null.
	 */
	private Double purchasePrice;

	private Double price;

	private String number;

	private String other;

	private String jpms;

	private String createuser;

	private String storename;

	private String objID;

	/**
	 * Path of the log's picture (on the file server, or the local name while adding).
	 */
	private String imgPath;

	public Long getServiceId() {
		return serviceId;
	}

	public void setServiceId(Long serviceId) {
		this.serviceId = serviceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFocuslevel() {
		return focuslevel;
	}

	public void setFocuslevel(String focuslevel) {
		this.focuslevel = focuslevel;
	}

	public String getCollaborative() {
		return collaborative;
	}

	public void setCollaborative(String collaborative) {
		this.collaborative = collaborative;
	}

	public String getCustomer() {
		return customer;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public String getDispaly() {
		return dispaly;
	}

	public void setDispaly(String dispaly) {
		this.dispaly = dispaly;
	}

	public String getSurface() {
		return surface;
	}

	public void setSurface(String surface) {
		this.surface = surface;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public Double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(Double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getJpms() {
		return jpms;
	}

	public void setJpms(String jpms) {
		this.jpms = jpms;
	}

	public String getCreateuser() {
		return createuser;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getObjID() {
		return objID;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
