/*
 * Serializable holder for one friend's profile: an author ID plus name, photo, workplace, branch
 * and title strings. All of it is read and written through plain getters and setters with no
 * checks, and being Serializable it can be put into a Bundle.
 */
package com.renravik.ehuatuodoc.entity.chat;

import java.io.Serializable;

/**
 * 好友信息
 */
public class FriendInfo implements Serializable {

	/**
	 * A boxed Long, so an unset ID stays null rather than 0.
	 */
	private Long AuthorID;
	private String Name;
	private String Photo;
	private String Workplace;
	private String Branch;
	private String Title;

	public Long getAuthorID() {
		return AuthorID;
	}

	public void setAuthorID(Long authorID) {
		AuthorID = authorID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getWorkplace() {
		return Workplace;
	}

	public void setWorkplace(String workplace) {
		Workplace = workplace;
	}

	public String getBranch() {
		return Branch;
	}

	public void setBranch(String branch) {
		Branch = branch;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

}
