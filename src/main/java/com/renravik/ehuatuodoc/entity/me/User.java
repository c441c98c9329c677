/*
 * Keeps user fields, including ids, role, points and the auth flag, all as strings in a
 * Serializable object. The accessors store and return each value unchanged.
 */
package com.renravik.ehuatuodoc.entity.me;

import java.io.Serializable;

/**
 * 
 * 文 件 名：User.java 功能说明：我的页面index显示的用户信息实体
 * 
 */
public class User implements Serializable
{
	private String AuthorID;
	/**
	 * Starts as the string "0", so a user whose site is never set reports "0" rather than null;
	 * every other field starts null.
	 */
	private String SiteID = "0";
	private String GroupID;
	private String Mobile;
	private String Email;
	private String RoleID;
	/**
	 * Points is text, so any arithmetic on it needs a parse step first.
	 */
	private String Points;
	private String IsAuth;

	public String getAuthorID() {
		return AuthorID;
	}

	public void setAuthorID(String authorID) {
		AuthorID = authorID;
	}

	public String getSiteID() {
		return SiteID;
	}

	public void setSiteID(String siteID) {
		SiteID = siteID;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getRoleID() {
		return RoleID;
	}

	public void setRoleID(String roleID) {
		RoleID = roleID;
	}

	public String getPoints() {
		return Points;
	}

	public void setPoints(String points) {
		Points = points;
	}

	/**
	 * @return the isAuth
	 */
	public String getIsAuth() {
		return IsAuth;
	}

	/**
	 * @param isAuth
	 *            the isAuth to set
	 */
	public void setIsAuth(String isAuth) {
		IsAuth = isAuth;
	}
}
