/*
 * Serializable request bean carrying a bill number, an int pay channel code and a sign string.
 */
package com.renravik.ehuatuodoc.entity.expert;

import java.io.Serializable;

public class OpinionsPayStatusRequest implements Serializable {

	private String BillNo;// 订单Id
	/**
	 * PayChannel is an int here, while Change holds its PayChannel as a String.
	 */
	private int PayChannel;
	private String Sign;

	public String getBillNo() {
		return BillNo;
	}

	public void setBillNo(String billNo) {
		BillNo = billNo;
	}

	public int getPayChannel() {
		return PayChannel;
	}

	public void setPayChannel(int payChannel) {
		PayChannel = payChannel;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		Sign = sign;
	}
}
