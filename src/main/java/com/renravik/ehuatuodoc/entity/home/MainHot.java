/*
 * Holds one hot item as two int ids plus a title and a title photo string, and implements
 * Serializable; the accessors copy values in and out without checks.
 */
package com.renravik.ehuatuodoc.entity.home;

import java.io.Serializable;

/**
 * 
 * 主页的热点信息实体
 *
 */
public class MainHot implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Both ids are primitive ints, so they read 0 until set, and 0 cannot be told apart from an id
	 * that was never supplied.
	 */
	private int ContentID;
	private int ChannelID;
	private String Title;
	private String TitlePhoto;

	public int getContentID() {
		return ContentID;
	}

	public void setContentID(int contentID) {
		ContentID = contentID;
	}

	public int getChannelID() {
		return ChannelID;
	}

	public void setChannelID(int channelID) {
		ChannelID = channelID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitlePhoto() {
		return TitlePhoto;
	}

	public void setTitlePhoto(String titlePhoto) {
		TitlePhoto = titlePhoto;
	}
}
