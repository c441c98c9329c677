/*
 * Serializable bean of mutable fields, each reached through a plain getter and setter with no
 * checks or conversion.
 */
package com.renravik.ehuatuodoc.entity;

import java.io.Serializable;

public class Change implements Serializable{
	/**
	 * Long and Double fields are null until set, while the int fields Qty and BizType start at 0,
	 * so an unset int cannot be told apart from a zero.
	 */
	private Long JournalID;
	private Long AuthorID;
	private Long PayObjID;
	private int Qty;
	private int BizType;
	private Double Amount;
	/**
	 * ClientIP, PayChannel, Sign and NweCID are stored as given; nothing here computes Sign or
	 * checks it against the other fields.
	 */
	private String ClientIP;
	private String PayChannel;
	private String Sign;
	private String NweCID;
	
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
	public Long getPayObjID() {
		return PayObjID;
	}
	public void setPayObjID(Long payObjID) {
		PayObjID = payObjID;
	}
	public int getQty() {
		return Qty;
	}
	public void setQty(int qty) {
		Qty = qty;
	}
	public int getBizType() {
		return BizType;
	}
	public void setBizType(int bizType) {
		BizType = bizType;
	}
	public Double getAmount() {
		return Amount;
	}
	public void setAmount(Double amount) {
		Amount = amount;
	}
	public String getClientIP() {
		return ClientIP;
	}
	public void setClientIP(String clientIP) {
		ClientIP = clientIP;
	}
	public String getPayChannel() {
		return PayChannel;
	}
	public void setPayChannel(String payChannel) {
		PayChannel = payChannel;
	}
	public String getSign() {
		return Sign;
	}
	public void setSign(String sign) {
		Sign = sign;
	}
	public String getNweCID() {
		return NweCID;
	}
	public void setNweCID(String nweCID) {
		NweCID = nweCID;
	}
	
	
}
