/*
 * Serializable bean for a doctor profile: identity, title, workplace, branch, skills, an account
 * id, and ask and answer counts. All are set and read through plain accessors.
 */
package com.renravik.ehuatuodoc.entity.expert;

import java.io.Serializable;

//医生专家类，不属于专家筛选，属于行医圈的专家
public class DoctorExpert implements Serializable{
	/**
	 * ExpertID is a primitive long that reads 0 when unset, while AuthorID below is a boxed Long
	 * that reads null.
	 */
	private long ExpertID;
	private String Name;
	private String HeadPhoto;
	private String Title;
	private String Workplace;
	private String Branch;
	private String Skilled;
	private Long AuthorID;
	/**
	 * AskCount and AnswerCount are stored as given; nothing here increments them or keeps
	 * AnswerCount at or below AskCount.
	 */
	private int AskCount;
	private int AnswerCount;
	/**
	 * IDNumber is kept as a String, so leading zeros or letters in the value are preserved.
	 */
	private String IDNumber;
	public long getExpertID() {
		return ExpertID;
	}
	public void setExpertID(long expertID) {
		ExpertID = expertID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getHeadPhoto() {
		return HeadPhoto;
	}
	public void setHeadPhoto(String headPhoto) {
		HeadPhoto = headPhoto;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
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
	public String getSkilled() {
		return Skilled;
	}
	public void setSkilled(String skilled) {
		Skilled = skilled;
	}
	public Long getAuthorID() {
		return AuthorID;
	}
	public void setAuthorID(Long authorID) {
		AuthorID = authorID;
	}
	public int getAskCount() {
		return AskCount;
	}
	public void setAskCount(int askCount) {
		AskCount = askCount;
	}
	public int getAnswerCount() {
		return AnswerCount;
	}
	public void setAnswerCount(int answerCount) {
		AnswerCount = answerCount;
	}
	public String getIDNumber() {
		return IDNumber;
	}
	public void setIDNumber(String iDNumber) {
		IDNumber = iDNumber;
	}
	
}
