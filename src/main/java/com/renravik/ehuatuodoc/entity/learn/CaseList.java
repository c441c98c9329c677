/*
 * Describes one listed case: Long ids and date, owner name and photo, text content, an image list,
 * and int praise and comment counts. It implements Serializable, and the accessors assign and
 * return values as they are, without copying them.
 */
package com.renravik.ehuatuodoc.entity.learn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文 件 名：CaseList.java 功能说明：病例列表实体
 * 
 */
public class CaseList implements Serializable
{
	private Long CaseID;
	private Long OwnerID;
	private String OwnerName;
	private String OwnerPhoto;
	/**
	 * Starts as an empty list, so a fresh instance returns a non-null list; setCaseImages can
	 * still replace it with null.
	 */
	private List<String> CaseImages = new ArrayList<String>();
	private String CaseContent;
	/**
	 * A Long, so a missing date stays null instead of reading 0.
	 */
	private Long CaseDate;
	private int PraiseCount;
	private int CommentCount;

	public Long getCaseID() {
		return CaseID;
	}

	public void setCaseID(Long caseID) {
		CaseID = caseID;
	}

	public Long getOwnerID() {
		return OwnerID;
	}

	public void setOwnerID(Long ownerID) {
		OwnerID = ownerID;
	}

	public String getOwnerName() {
		return OwnerName;
	}

	public void setOwnerName(String ownerName) {
		OwnerName = ownerName;
	}

	public String getOwnerPhoto() {
		return OwnerPhoto;
	}

	public void setOwnerPhoto(String ownerPhoto) {
		OwnerPhoto = ownerPhoto;
	}

	/**
	 * Returns the stored list itself, so adding to the result changes this object.
	 */
	public List<String> getCaseImages() {
		return CaseImages;
	}

	public void setCaseImages(List<String> caseImages) {
		CaseImages = caseImages;
	}

	public String getCaseContent() {
		return CaseContent;
	}

	public void setCaseContent(String caseContent) {
		CaseContent = caseContent;
	}

	public Long getCaseDate() {
		return CaseDate;
	}

	public void setCaseDate(Long caseDate) {
		CaseDate = caseDate;
	}

	public int getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		PraiseCount = praiseCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}
}
