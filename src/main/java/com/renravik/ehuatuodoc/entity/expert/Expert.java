/*
 * Serializable bean with paging fields, expert and user ids, ask and advice content, an image
 * list, an audio path, a fee, a group and a request flag, all exposed through plain getters and
 * setters. It fixes serialVersionUID at 1, so serialized instances still deserialize after field
 * changes that serialization treats as compatible.
 */
package com.renravik.ehuatuodoc.entity.expert;

import java.io.Serializable;
import java.util.List;

public class Expert implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * JournalID and AuthorID are primitive longs defaulting to 0, whereas ExpertID, AskerID,
	 * AdvicerID and AdviceID are boxed Longs that read null until set.
	 */
	private long JournalID;
	private int PageNo;
	private int PageSize;
	private Long ExpertID;// 专家ID
	private long AuthorID;// 用户ID
	private int AdviceCount;// 建议次数
	private Long AskerID;// 提问者userid，即当前登录人
	private String AskContent;// 提问主题内容
	private Long AdvicerID;// 给谁的建议
	/**
	 * Images is not initialised, so getImages returns null until setImages is called; the setter
	 * stores the caller's list reference as is.
	 */
	private List<String> Images;// 图片
	private Long AdviceID;
	private String AdviceContent;
	private String AdviceAudio;
	/**
	 * Fee is a boxed Double and can be null; GroupID is held as a String.
	 */
	private Double Fee;
	private String GroupID;
	private int ISPertinence = 0;// 是否请求过（为零请求，1不请求）

	public long getJournalID() {
		return JournalID;
	}

	public void setJournalID(long journalID) {
		JournalID = journalID;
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

	public Long getExpertID() {
		return ExpertID;
	}

	public void setExpertID(Long expertID) {
		ExpertID = expertID;
	}

	public long getAuthorID() {
		return AuthorID;
	}

	public void setAuthorID(long authorID) {
		AuthorID = authorID;
	}

	public int getAdviceCount() {
		return AdviceCount;
	}

	public void setAdviceCount(int adviceCount) {
		AdviceCount = adviceCount;
	}


	public Long getAskerID() {
		return AskerID;
	}

	public void setAskerID(Long askerID) {
		AskerID = askerID;
	}

	public String getAskContent() {
		return AskContent;
	}

	public void setAskContent(String askContent) {
		AskContent = askContent;
	}

	public Long getAdvicerID() {
		return AdvicerID;
	}

	public void setAdvicerID(Long advicerID) {
		AdvicerID = advicerID;
	}

	public List<String> getImages() {
		return Images;
	}

	public void setImages(List<String> images) {
		Images = images;
	}


	public Long getAdviceID() {
		return AdviceID;
	}

	public void setAdviceID(Long adviceID) {
		AdviceID = adviceID;
	}

	public String getAdviceContent() {
		return AdviceContent;
	}

	public void setAdviceContent(String adviceContent) {
		AdviceContent = adviceContent;
	}

	public String getAdviceAudio() {
		return AdviceAudio;
	}

	public void setAdviceAudio(String adviceAudio) {
		AdviceAudio = adviceAudio;
	}

	public Double getFee() {
		return Fee;
	}

	public void setFee(Double fee) {
		Fee = fee;
	}

	/**
	 * Static accessor exposing the fixed serialization id; it is not a property of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupid) {
		GroupID = groupid;
	}

	public int getISPertinence() {
		return ISPertinence;
	}

	public void setISPertinence(int iSPertinence) {
		ISPertinence = iSPertinence;
	}

}
