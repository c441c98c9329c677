/*
 * Carries two Long ids and an int integral amount as a Serializable request, with no validation of
 * sign or range.
 */
package com.renravik.ehuatuodoc.entity.me;

import java.io.Serializable;

/**
 * 
 * 文 件 名：SetIntegralRequest.java
 * 功能说明：设置积分 Request
 *
 */
public class SetIntegralRequest implements Serializable
{
	/**
	 * Fixed stream version; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private Long JournalID;
	private Long AuthorID;
	private int Integral;
	
	public Long getJournalID() {
		return JournalID;
	}
	public void setJournalID(Long journalID) {
		JournalID = journalID;
	}
	
	public Long getAuthorID() {
		return AuthorID;
	}
	public void setAuthorID(Long authorID) {
		AuthorID = authorID;
	}
	
	public int getIntegral() {
		return Integral;
	}
	public void setIntegral(int integral) {
		Integral = integral;
	}
}
