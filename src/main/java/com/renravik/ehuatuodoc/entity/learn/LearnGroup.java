/*
 * Serializable summary of a study group. It holds the group's ID, name and logo, counts of
 * members, cases and questions, and whether the current user has joined. All access goes through
 * plain getters and setters.
 */
package com.renravik.ehuatuodoc.entity.learn;

import java.io.Serializable;

/**
 * 学习小组
 */
public class LearnGroup implements Serializable {

	private Long GroupID;
	private String Name;
	private String Logo;
	private int MemberCount;
	private int CaseCount;
	private int QuestionCount;
	/**
	 * Defaults to false until set. Its getter is named isIsJoined, matching the capitalised field
	 * name.
	 */
	private boolean IsJoined;

	public Long getGroupID() {
		return GroupID;
	}

	public void setGroupID(Long groupID) {
		GroupID = groupID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public int getMemberCount() {
		return MemberCount;
	}

	public void setMemberCount(int memberCount) {
		MemberCount = memberCount;
	}

	public int getCaseCount() {
		return CaseCount;
	}

	public void setCaseCount(int caseCount) {
		CaseCount = caseCount;
	}

	public int getQuestionCount() {
		return QuestionCount;
	}

	public void setQuestionCount(int questionCount) {
		QuestionCount = questionCount;
	}

	public boolean isIsJoined() {
		return IsJoined;
	}

	public void setIsJoined(boolean isJoined) {
		IsJoined = isJoined;
	}

}
