/*
 * Serializable value object that holds one mobile terminal's data as plain fields with getters and
 * setters. No method validates, converts or links fields: each setter stores its argument as given
 * and each getter returns it. Every field is an object type, so each reads null until it is set.
 */
package com.briroro.waiqintong.vo;

import java.io.Serializable;

public class MobileTerminalVO implements Serializable{
	
	/**
	 * Fixes the stream version that Java serialization checks, so stored or sent copies still
	 * deserialize while this value stays unchanged.
	 */
	private static final long serialVersionUID = -8715320489693038374L;

	private String namePinyin;

	private String autograph;

	private Long serverID;

	/**
	 * Online state is kept as text, not a boolean, so any string or null is accepted.
	 */
	private String isonline;

	private Long id;

	private String terminal_name;

	private String nicke;

	private String topimg;

	private String mobile;
	
	private String lastaddress;
	
	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	public Long getServerID() {
		return serverID;
	}

	public void setServerID(Long serverID) {
		this.serverID = serverID;
	}

	public String getIsonline() {
		return isonline;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTerminal_name() {
		return terminal_name;
	}

	public void setTerminal_name(String terminal_name) {
		this.terminal_name = terminal_name;
	}

	public String getNicke() {
		return nicke;
	}

	public void setNicke(String nicke) {
		this.nicke = nicke;
	}

	public String getTopimg() {
		return topimg;
	}

	public void setTopimg(String topimg) {
		this.topimg = topimg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLastaddress() {
		return lastaddress;
	}

	public void setLastaddress(String lastaddress) {
		this.lastaddress = lastaddress;
	}

	/**
	 * Static accessor that returns the serialization constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
