/*
 * Serializable bean holding a site's id, name, app URL, photo and home value through plain getters
 * and setters.
 */
package com.renravik.ehuatuodoc.entity;

import java.io.Serializable;

public class Records implements Serializable{
	/**
	 * SiteID is a boxed Long, so it reads null until setSiteID is called rather than defaulting to
	 * 0.
	 */
	private Long SiteID;
	private String SiteName;
	private String SiteAppUrl;
	private String SitePhoto;
	private String SiteHome;
	public Long getSiteID() {
		return SiteID;
	}
	public void setSiteID(Long siteID) {
		SiteID = siteID;
	}
	public String getSiteName() {
		return SiteName;
	}
	public void setSiteName(String siteName) {
		SiteName = siteName;
	}
	public String getSiteAppUrl() {
		return SiteAppUrl;
	}
	public void setSiteAppUrl(String siteAppUrl) {
		SiteAppUrl = siteAppUrl;
	}
	public String getSitePhoto() {
		return SitePhoto;
	}
	public void setSitePhoto(String sitePhoto) {
		SitePhoto = sitePhoto;
	}
	public String getSiteHome() {
		return SiteHome;
	}
	public void setSiteHome(String siteHome) {
		SiteHome = siteHome;
	}
	
	
}
