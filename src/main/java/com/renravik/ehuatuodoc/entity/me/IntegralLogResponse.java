/*
 * Holds one points-log row as a description, an int points amount and a Long log date, and
 * implements Serializable.
 */
package com.renravik.ehuatuodoc.entity.me;

import java.io.Serializable;

/**
 * 
 * 文 件 名：IntegralLogResponse.java
 * 功能说明：我的积分历史数据
 *
 */
public class IntegralLogResponse implements Serializable
{

	private String Des;
	private int Points;
	/**
	 * A Long, so an unset date is null while unset points read 0.
	 */
	private Long LogDate;

	public String getDes() {
		return Des;
	}

	public void setDes(String des) {
		Des = des;
	}

	public int getPoints() {
		return Points;
	}

	public void setPoints(int points) {
		Points = points;
	}

	public Long getLogDate() {
		return LogDate;
	}

	public void setLogDate(Long logDate) {
		LogDate = logDate;
	}

}
