/*
 * Holds one user's profile details as strings: name, photo, gender, birthday, work unit, section
 * office, job name, remark and mail. It implements Serializable. Each field has a getter and
 * setter that pass the value through unchanged, so formats such as the birthday's are whatever the
 * caller supplies.
 */
package com.renravik.ehuatuodoc.entity.me;

import java.io.Serializable;

/**
 * 
 * 文 件 名：UserData.java 功能说明：用户个人信息实体
 * 
 */
public class UserData implements Serializable
{
	private String AuthorName;
	private String AuthorPhoto;
	private String Gender;
	/**
	 * Birthday is free text; nothing here parses it or checks a date format.
	 */
	private String Birthday;
	private String WorkUnit;
	private String SectionOffice;
	private String JobName;
	private String Remark;
	/**
	 * Every field starts null, and the setters accept null and empty strings alike.
	 */
	private String Mail;

	public String getAuthorName() {
		return AuthorName;
	}

	public void setAuthorName(String authorName) {
		AuthorName = authorName;
	}

	public String getAuthorPhoto() {
		return AuthorPhoto;
	}

	public void setAuthorPhoto(String authorPhoto) {
		AuthorPhoto = authorPhoto;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getWorkUnit() {
		return WorkUnit;
	}

	public void setWorkUnit(String workUnit) {
		WorkUnit = workUnit;
	}

	public String getSectionOffice() {
		return SectionOffice;
	}

	public void setSectionOffice(String sectionOffice) {
		SectionOffice = sectionOffice;
	}

	public String getJobName() {
		return JobName;
	}

	public void setJobName(String jobName) {
		JobName = jobName;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getMail() {
		return Mail;
	}

	public void setMail(String mail) {
		Mail = mail;
	}

}
