/*
 * Gathers many optional ids, texts, a case image list and paging values into one Serializable
 * request object. Each field has its own getter and setter with no checks, and nothing ties the
 * fields together, so any subset may be set. Long ids start as null, while the int and long fields
 * start at 0.
 */
package com.renravik.ehuatuodoc.entity.learn;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 病例向 request 实体
 *
 */
public class LearnMain implements Serializable
{
	/**
	 * Fixed stream version; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private Long GroupID;
	private Long CaseID;
	private Long CurAuthorID;
	private Long UserID;
	private Long QuestionID;
	private Long VectorID;
	private Long AnswererID;
	private String CommentDes;
	private String CaseContent;
	/**
	 * Unlike the list in CaseList, this list starts null, so callers must check it before
	 * iterating.
	 */
	private List<String> CaseImages;
	/**
	 * PageNo and PageSize are ints with no range check; both read 0 until set.
	 */
	private int PageNo;
	private int PageSize;
	private String Title;
	private String Des;
	private Long AuthorID;
	private Long ToAuthorID;
	/**
	 * A primitive long, unlike the other Long ids, so it can never be null and reads 0 when not
	 * set.
	 */
	private long CommentID;
	private int CommentCount;
	/**
	 * Explicitly 0, which is the same value the int would get by default.
	 */
	private int ISPertinence = 0;
	private Long JournalID;
	private Long MemberID;

	/**
	 * @return the journalID
	 */
	public Long getJournalID() {
		return JournalID;
	}

	/**
	 * @param journalID
	 *            the journalID to set
	 */
	public void setJournalID(Long journalID) {
		JournalID = journalID;
	}

	/**
	 * @return the memberID
	 */
	public Long getMemberID() {
		return MemberID;
	}

	/**
	 * @param memberID
	 *            the memberID to set
	 */
	public void setMemberID(Long memberID) {
		MemberID = memberID;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public Long getGroupID() {
		return GroupID;
	}

	public void setGroupID(Long groupID) {
		GroupID = groupID;
	}

	public int getPageNo() {
		return PageNo;
	}

	public void setPageNo(int pageNo) {
		PageNo = pageNo;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public Long getCaseID() {
		return CaseID;
	}

	public void setCaseID(Long caseID) {
		CaseID = caseID;
	}

	public Long getCurAuthorID() {
		return CurAuthorID;
	}

	public void setCurAuthorID(Long curAuthorID) {
		CurAuthorID = curAuthorID;
	}

	public Long getUserID() {
		return UserID;
	}

	public void setUserID(Long userID) {
		UserID = userID;
	}

	public Long getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(Long questionID) {
		QuestionID = questionID;
	}

	public Long getVectorID() {
		return VectorID;
	}

	public void setVectorID(Long vectorID) {
		VectorID = vectorID;
	}

	public Long getAnswererID() {
		return AnswererID;
	}

	public void setAnswererID(Long answererID) {
		AnswererID = answererID;
	}

	public String getCommentDes() {
		return CommentDes;
	}

	public void setCommentDes(String commentDes) {
		CommentDes = commentDes;
	}

	public String getCaseContent() {
		return CaseContent;
	}

	public void setCaseContent(String caseContent) {
		CaseContent = caseContent;
	}

	/**
	 * Returns the stored list itself, or null if it was never set.
	 */
	public List<String> getCaseImages() {
		return CaseImages;
	}

	/**
	 * Keeps the caller's list object, so later changes to that list show through getCaseImages.
	 */
	public void setCaseImages(List<String> caseImages) {
		CaseImages = caseImages;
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

	public Long getAuthorID() {
		return AuthorID;
	}

	public void setAuthorID(Long authorID) {
		AuthorID = authorID;
	}

	public Long getToAuthorID() {
		return ToAuthorID;
	}

	public void setToAuthorID(Long toAuthorID) {
		ToAuthorID = toAuthorID;
	}

	public long getCommentID() {
		return CommentID;
	}

	/**
	 * Takes a primitive, so passing a null Long here throws NullPointerException on unboxing.
	 */
	public void setCommentID(long commentID) {
		CommentID = commentID;
	}

	public int getISPertinence() {
		return ISPertinence;
	}

	public void setISPertinence(int iSPertinence) {
		ISPertinence = iSPertinence;
	}
}
