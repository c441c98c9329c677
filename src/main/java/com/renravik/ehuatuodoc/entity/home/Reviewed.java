/*
 * Holds a Long id, a bill number, a byte pay flag and a sign string, and implements Serializable;
 * the accessors pass values through unchanged.
 */
package com.renravik.ehuatuodoc.entity.home;

import java.io.Serializable;

/**
 * 
 * 文 件 名：Reviewed.java
 * 功能说明：已订阅数据
 *
 */
public class Reviewed implements Serializable
{
	private Long CID;
	/**
	 * Starts as "NOTPAY", so an instance whose bill number is never set still reports that value.
	 */
	private String BillNo = "NOTPAY";
	/**
	 * A byte, so the flag reads 0 until set.
	 */
	private byte ISPay;
	private String Sign;

	public Long getCID() {
		return CID;
	}

	public void setCID(Long cID) {
		CID = cID;
	}

	public String getBillNo() {
		return BillNo;
	}

	public void setBillNo(String billNo) {
		BillNo = billNo;
	}

	public byte getISPay() {
		return ISPay;
	}

	public void setISPay(byte iSPay) {
		ISPay = iSPay;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		Sign = sign;
	}
}
