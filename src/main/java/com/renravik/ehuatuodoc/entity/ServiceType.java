/*
 * Serializable bean for a channel entry (id, name, sort order and group), set and read through
 * plain accessors.
 */
package com.renravik.ehuatuodoc.entity;

import java.io.Serializable;

public class ServiceType implements Serializable {

	/**
	 * The three int fields default to 0 when their setter is never called; only ChannelName can be
	 * null.
	 */
	private int ChannelID;
	private String ChannelName;
	private int SortID;
	private int GroupID;

	public int getChannelID() {
		return ChannelID;
	}

	public void setChannelID(int channelID) {
		this.ChannelID = channelID;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		this.ChannelName = channelName;
	}

	public int getSortID() {
		return SortID;
	}

	public void setSortID(int sortID) {
		this.SortID = sortID;
	}

	public int getGroupID() {
		return GroupID;
	}

	public void setGroupID(int groupID) {
		this.GroupID = groupID;
	}

}
