/*
 * Serializable request bean carrying journal and author ids, a status code, a page number, a page
 * size and a key string.
 */
package com.renravik.ehuatuodoc.entity.chat;

import java.io.Serializable;

public class MyFriendsRequest implements Serializable {
    /**
     * The Long ids are null until set, while Status, PageNo and PageSize default to 0, so an unset
     * page size reads as 0.
     */
    private Long JournalID;
    private Long AuthorID;
    private int Status;
    private int PageNo;
    private int PageSize;
    private String Key;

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

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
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

    public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

}
