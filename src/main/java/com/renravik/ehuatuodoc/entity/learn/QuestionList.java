/*
 * Serializable entry for one question in a group's question list. It holds question and owner IDs,
 * owner name and photo, title, description, a date, and praise and comment counts. It carries data
 * only, and the getters and setters pass values and references through without checks.
 */
package com.renravik.ehuatuodoc.entity.learn;

import java.io.Serializable;

/**
 * 小组问题列表实体
 */
public class QuestionList implements Serializable {

	private Long QuestionID;
	private Long OwnerID;
	private String OwnerName;
	private String OwnerPhoto;
	private String Title;
	private String Des;
	/**
	 * A boxed Long, so it may be null when absent. Nothing here fixes its unit, so any code that
	 * formats it must know what the number means.
	 */
	private Long QuestionDate;
	/**
	 * Both counters are ints and read 0 when never set.
	 */
	private int PraiseCount;
	private int CommentCount;

	public Long getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(Long questionID) {
		QuestionID = questionID;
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

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDes() {
		return Des;
	}

	public void setDes(String des) {
		Des = des;
	}

	public Long getQuestionDate() {
		return QuestionDate;
	}

	public void setQuestionDate(Long questionDate) {
		QuestionDate = questionDate;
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
