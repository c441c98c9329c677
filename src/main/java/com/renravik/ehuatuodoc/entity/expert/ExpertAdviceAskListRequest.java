/*
 * Paging request for expert question-and-answer lists, filtered by expert or by asker. The setters
 * do no checking, so keeping only one of the two IDs set is up to the caller.
 */
package com.renravik.ehuatuodoc.entity.expert;

import java.io.Serializable;

/**
 * 专家问答列表请求（ExpertID 与 AskerID 只设其一）
 */
public class ExpertAdviceAskListRequest implements Serializable {

	private Long ExpertID;
	private Long AskerID;
	/**
	 * Page number and size are primitives and read 0 until set.
	 */
	private int PageNo;
	private int PageSize;

	public Long getExpertID() {
		return ExpertID;
	}

	public void setExpertID(Long expertID) {
		ExpertID = expertID;
	}

	public Long getAskerID() {
		return AskerID;
	}

	public void setAskerID(Long askerID) {
		AskerID = askerID;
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

}
