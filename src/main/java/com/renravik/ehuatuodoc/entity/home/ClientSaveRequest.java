/*
 * Carries a user id and three client strings between callers, each set and read through an
 * unchecked accessor pair, so any of them may be null.
 */
package com.renravik.ehuatuodoc.entity.home;

import java.io.Serializable;

/**
 * 
 * 客户端信息保存 Request
 * 
 */
public class ClientSaveRequest implements Serializable
{
	/**
	 * Fixed stream version; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private Long Userid;
	private String Appcode;
	private String Clisign;
	private String CliIP;

	public Long getUserid() {
		return Userid;
	}
	public void setUserid(Long userid) {
		Userid = userid;
	}

	public String getAppcode() {
		return Appcode;
	}
	public void setAppcode(String appcode) {
		Appcode = appcode;
	}

	public String getClisign() {
		return Clisign;
	}
	public void setClisign(String clisign) {
		Clisign = clisign;
	}

	public String getCliIP() {
		return CliIP;
	}
	public void setCliIP(String cliIP) {
		CliIP = cliIP;
	}
}
