/*
 * Holds one int id, a title and a title photo string, and implements Serializable; each is set and
 * read through an unchecked accessor pair.
 */
package com.renravik.ehuatuodoc.entity.home;

import java.io.Serializable;

/**
 * 
 * 文 件 名：MainImg.java
 * 功能说明：主页圆圈图标实体
 *
 */
public class MainImg implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * An int, so an unset id reads as 0 rather than null.
	 */
	private int ContentID;
	private String Title;
	private String TitlePhoto;

	public int getContentID() {
		return ContentID;
	}

	public void setContentID(int contentID) {
		ContentID = contentID;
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
