/*
 * Holds one collected item as primitive long ids plus mobile, title, channel, URL, add date and
 * title photo strings, and implements Serializable; the accessors pass values through unchanged.
 */
package com.renravik.ehuatuodoc.entity.me;

import java.io.Serializable;

/**
 * 
 * 我的收藏实体
 *
 */
public class MyColl implements Serializable
{
	/**
	 * The three ids are primitive longs, so they start at 0 and can never be null, and a null Long
	 * passed to their setters throws on unboxing.
	 */
	private long PKID;
	private long UserID;
	private String Mobile;
	private String Title;
	private String Channel;
	private String URL;
	/**
	 * The add date is kept as text; nothing here parses or checks it.
	 */
	private String AddDate;
	private String TitlePhoto;
	private long JournalID;

	public long getPKID() {
		return PKID;
	}

	public void setPKID(long pKID) {
		PKID = pKID;
	}

	public long getJournalID() {
		return JournalID;
	}

	public void setJournalID(long journalID) {
		JournalID = journalID;
	}

	public long getUserID() {
		return UserID;
	}

	public void setUserID(long userID) {
		UserID = userID;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getChannel() {
		return Channel;
	}

	public void setChannel(String channel) {
		Channel = channel;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getAddDate() {
		return AddDate;
	}

	public void setAddDate(String addDate) {
		AddDate = addDate;
	}

	public String getTitlePhoto() {
		return TitlePhoto;
	}

	public void setTitlePhoto(String titlePhoto) {
		TitlePhoto = titlePhoto;
	}
}
