/*
 * Holds the values of a friend-accept request as plain serializable fields: the journal, the
 * acting author, the target author and a status byte. Each field has one getter and setter with no
 * checks, so unset numbers stay 0.
 */
package com.renravik.ehuatuodoc.entity.news;

import java.io.Serializable;

/**
 * 同意加好友Request
 */
public class FriendAgreeRequest implements Serializable
{
    private long JournalID;
    private long AuthorID;
    private long ToAuthorID;
    private byte Status;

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

    public long getToAuthorID() {
        return ToAuthorID;
    }

    public void setToAuthorID(long toAuthorID) {
        ToAuthorID = toAuthorID;
    }

    public byte getStatus() {
        return Status;
    }

    public void setStatus(byte status) {
        Status = status;
    }
}
