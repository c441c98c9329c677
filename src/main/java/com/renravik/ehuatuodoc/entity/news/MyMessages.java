/*
 * Holds one message as a serializable record: its ID, body text, time, sender and receiver author
 * IDs, status, type, group and business object ID. Every accessor reads or writes its field
 * directly with no validation, so unset numeric fields stay 0 and the body stays null.
 */
package com.renravik.ehuatuodoc.entity.news;

import java.io.Serializable;

/**
 * 消息
 */
public class MyMessages implements Serializable
{
    private long MessageID;//消息id
    private String MessageBody;//消息体
    private long MessageDate;//消息时间
    private long AuthorID;
    private long ToAuthorID;
    private int MsgStatus;//消息状态
    private int MessageType;//消息类型
    private long GroupID;//分组ID
    private long ObjID;//业务对象ID

    /**
     * Returns a boxed Long although the field is a primitive long, so the result is never null and
     * is 0 before the setter runs; comparing two results with == only matches for small cached
     * values.
     */
    public Long getMessageID() {
        return MessageID;
    }

    public long getMessageDate() {
        return MessageDate;
    }

    public void setMessageDate(long messageDate) {
        MessageDate = messageDate;
    }

    public String getMessageBody() {
        return MessageBody;
    }

    public void setMessageBody(String messageBody) {
        MessageBody = messageBody;
    }

    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int messageType) {
        MessageType = messageType;
    }

    public void setMessageID(long messageID) {
        MessageID = messageID;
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

    public int getMsgStatus() {
        return MsgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        MsgStatus = msgStatus;
    }

    public long getGroupID() {
        return GroupID;
    }

    public void setGroupID(long groupID) {
        GroupID = groupID;
    }

    public long getObjID() {
        return ObjID;
    }

    public void setObjID(long objID) {
        ObjID = objID;
    }
}
