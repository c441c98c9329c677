package com.renravik.ehuatuodoc.entity.learn;

import java.io.Serializable;

/**
 * 
 * 文 件 名：CaseCommentResponse.java
 * 功能说明：病例评论列表
 *
 */
public class CaseCommentResponse implements Serializable
{

	/**
	 * No serialVersionUID is declared, so adding or renaming a field changes the derived id and
	 * older serialized copies fail to load.
	 */
	private Long CommentID;
	private Long VectorID;
	private String Vector;
	private String VectorPhoto;
	private String CommentDes;
	private Long AnswererID;
	private String Answerer;
	private String AnswererPhoto;
	/**
	 * Boxed Long, so a missing date stays null; unboxing it without a check throws.
	 */
	private Long CommentDate;
	/**
	 * Boxed, so null means absent rather than zero praises.
	 */
	private Long PraiseCount;
	/**
	 * Primitive boolean defaults to false when the source omits it.
	 */
	private boolean IsPraise;

	/**
	 * @return the commentID
	 */
	public Long getCommentID() {
		return CommentID;
	}

	/**
	 * @param commentID
	 *            the commentID to set
	 */
	public void setCommentID(Long commentID) {
		CommentID = commentID;
	}

	/**
	 * @return the vectorID
	 */
	public Long getVectorID() {
		return VectorID;
	}

	/**
	 * @param vectorID
	 *            the vectorID to set
	 */
	public void setVectorID(Long vectorID) {
		VectorID = vectorID;
	}

	/**
	 * @return the vector
	 */
	public String getVector() {
		return Vector;
	}

	/**
	 * @param vector
	 *            the vector to set
	 */
	public void setVector(String vector) {
		Vector = vector;
	}

	/**
	 * @return the vectorPhoto
	 */
	public String getVectorPhoto() {
		return VectorPhoto;
	}

	/**
	 * @param vectorPhoto
	 *            the vectorPhoto to set
	 */
	public void setVectorPhoto(String vectorPhoto) {
		VectorPhoto = vectorPhoto;
	}

	/**
	 * @return the commentDes
	 */
	public String getCommentDes() {
		return CommentDes;
	}

	/**
	 * @param commentDes
	 *            the commentDes to set
	 */
	public void setCommentDes(String commentDes) {
		CommentDes = commentDes;
	}

	/**
	 * @return the answererID
	 */
	public Long getAnswererID() {
		return AnswererID;
	}

	/**
	 * @param answererID
	 *            the answererID to set
	 */
	public void setAnswererID(Long answererID) {
		AnswererID = answererID;
	}

	/**
	 * @return the answerer
	 */
	public String getAnswerer() {
		return Answerer;
	}

	/**
	 * @param answerer
	 *            the answerer to set
	 */
	public void setAnswerer(String answerer) {
		Answerer = answerer;
	}

	/**
	 * @return the answererPhoto
	 */
	public String getAnswererPhoto() {
		return AnswererPhoto;
	}

	/**
	 * @param answererPhoto
	 *            the answererPhoto to set
	 */
	public void setAnswererPhoto(String answererPhoto) {
		AnswererPhoto = answererPhoto;
	}

	/**
	 * @return the commentDate
	 */
	public Long getCommentDate() {
		return CommentDate;
	}

	/**
	 * @param commentDate
	 *            the commentDate to set
	 */
	public void setCommentDate(Long commentDate) {
		CommentDate = commentDate;
	}

	/**
	 * @return the praiseCount
	 */
	public Long getPraiseCount() {
		return PraiseCount;
	}

	/**
	 * @param praiseCount
	 *            the praiseCount to set
	 */
	public void setPraiseCount(Long praiseCount) {
		PraiseCount = praiseCount;
	}

	/**
	 * @return the isPraise
	 */
	public boolean isIsPraise() {
		return IsPraise;
	}

	/**
	 * @param isPraise
	 *            the isPraise to set
	 */
	public void setIsPraise(boolean isPraise) {
		IsPraise = isPraise;
	}

}
