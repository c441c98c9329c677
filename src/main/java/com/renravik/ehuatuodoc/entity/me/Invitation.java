/*
 * Describes an invited author with two Long ids plus name, unit, job and photo strings, and
 * implements Serializable; each field has an unchecked getter and setter.
 */
package com.renravik.ehuatuodoc.entity.me;

import java.io.Serializable;

/**
 * 
 * 我的邀请实体
 * 
 */
public class Invitation implements Serializable
{
	/**
	 * All six fields are reference types and start as null, so readers must handle any of them
	 * being absent.
	 */
	private Long ToJournalID;
	private Long ToAuthorID;
	private String ToAuthorName;
	private String ToAuthorUnit;
	private String ToAuthorJob;
	private String ToAuthorPhoto;

	public Long getToJournalID() {
		return ToJournalID;
	}

	public void setToJournalID(Long toJournalID) {
		ToJournalID = toJournalID;
	}

	public Long getToAuthorID() {
		return ToAuthorID;
	}

	public void setToAuthorID(Long toAuthorID) {
		// The parameter differs from the field only by case, and that difference keeps the
		// assignment pointed at the field.
		ToAuthorID = toAuthorID;
	}

	public String getToAuthorName() {
		return ToAuthorName;
	}

	public void setToAuthorName(String toAuthorName) {
		ToAuthorName = toAuthorName;
	}

	public String getToAuthorUnit() {
		return ToAuthorUnit;
	}

	public void setToAuthorUnit(String toAuthorUnit) {
		ToAuthorUnit = toAuthorUnit;
	}

	public String getToAuthorJob() {
		return ToAuthorJob;
	}

	public void setToAuthorJob(String toAuthorJob) {
		ToAuthorJob = toAuthorJob;
	}

	public String getToAuthorPhoto() {
		return ToAuthorPhoto;
	}

	public void setToAuthorPhoto(String toAuthorPhoto) {
		ToAuthorPhoto = toAuthorPhoto;
	}
}
