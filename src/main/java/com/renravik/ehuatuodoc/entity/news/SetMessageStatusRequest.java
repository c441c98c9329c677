/*
 * Carries one status value to apply to a list of message IDs within a journal; the ID list is kept
 * by reference and is null until set.
 */
package com.renravik.ehuatuodoc.entity.news;

import java.io.Serializable;
import java.util.List;

public class SetMessageStatusRequest implements Serializable {
    private long JournalID;
    private List<Long> MessageID;
    private int MsgStatus;

    public long getJournalID() {
        return JournalID;
    }

    public void setJournalID(long journalID) {
        JournalID = journalID;
    }

    public List<Long> getMessageID() {
        return MessageID;
    }

    public void setMessageID(List<Long> messageID) {
        MessageID = messageID;
    }

    public int getMsgStatus() {
        return MsgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        MsgStatus = msgStatus;
    }
}
