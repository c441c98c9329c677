/*
 * Serializable message entry with a title, a page URL and an int read status. Per the class
 * Javadoc, status 1 means read; other values are left to callers.
 */
package com.renravik.ehuatuodoc.entity.news;

import java.io.Serializable;

/**
 * 会议通知 / 稿件状态消息（MsgStatus 1 为已读）
 */
public class Meeting implements Serializable {

	private String Title;
	private String MeetingUrl;
	private int MsgStatus;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMeetingUrl() {
		return MeetingUrl;
	}

	public void setMeetingUrl(String meetingUrl) {
		MeetingUrl = meetingUrl;
	}

	public int getMsgStatus() {
		return MsgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		MsgStatus = msgStatus;
	}

}
