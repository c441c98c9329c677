/*
 * Carries paging and filter values for a message list query: journal, author, a list of message
 * types, page number and page size, all stored without checks.
 */
package com.renravik.ehuatuodoc.entity.news;

import java.io.Serializable;
import java.util.List;

/**
 * 分页
 */
public class MyMessagesRequest implements Serializable
{
    private long JournalID;
    private long AuthorID;// 用户id
    /**
     * Defaults to null until set; the getter returns the same list the setter received, so later
     * changes to that list show through this request.
     */
    private List<Integer> MessageType;//类型
    private int PageNo;//页号
    private int PageSize;//页大小

    public long getJournalID() {
        return JournalID;
    }

    public void setJournalID(long journalID) {
        JournalID = journalID;
    }

    public long getAuthorID() {
        return AuthorID;
    }

    public void setAuthorID(long authorID) {
        AuthorID = authorID;
    }

    public List<Integer> getMessageType() {
        return MessageType;
    }

    public void setMessageType(List<Integer> messageType) {
        MessageType = messageType;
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
