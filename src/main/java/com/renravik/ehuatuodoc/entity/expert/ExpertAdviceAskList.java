/*
 * Serializable bean for one ask-and-advice exchange between an asker and an expert. It holds both
 * parties' ids, names and photos, the ask text and images, the advice text or audio, two
 * timestamps, a status, and fee and payment fields. Values are stored and returned through plain
 * accessors, with no checks between them.
 */
package com.renravik.ehuatuodoc.entity.expert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpertAdviceAskList implements Serializable {

	private long AdviceID;
	private long AskerID;// 客户ID
	private String AskerName;// 客户姓名
	private String AskerPhoto;// 客户头像
	private String AskContent;// 图文回复内容
	/**
	 * AskImages starts as an empty ArrayList, so getAskImages returns null only after setAskImages
	 * is given null; the setter replaces the list reference instead of copying it.
	 */
	private List<String> AskImages = new ArrayList<String>();// 图片资源列表
	/**
	 * SAdviceID is a String id kept alongside the numeric AdviceID; nothing here keeps the two in
	 * step.
	 */
	private String SAdviceID;
	private long ExpertID;// 专家ID
	private String ExpertName;// 专家名称
	private String ExpertPhoto;// 专家头像
	private String AdviceContent;// 语音回复内容
	/**
	 * AdviceDate and AskDate are raw long values stored without conversion, and read 0 when never
	 * set.
	 */
	private long AdviceDate;// 回复时间
	private long AskDate;// 提问时间
	private int AdviceStatus;// 建议状态
	private String AdviceAudio;// 语音留言文件路径
	/**
	 * Fee is an int while SumMoney is a boxed Double that may be null; unboxing a null SumMoney
	 * throws NullPointerException.
	 */
	private int Fee;// 答复所需金额
	private int FeeStatus;//金额支付状态 0,未支付1，已支付
	private Double SumMoney;// 已付金额
	private int PayNumber;// 购买份数
	
	public long getAdviceID() {
		return AdviceID;
	}

	public void setAdviceID(long adviceID) {
		AdviceID = adviceID;
	}

	public long getAskerID() {
		return AskerID;
	}

	public void setAskerID(long askerID) {
		AskerID = askerID;
	}

	public String getAskerName() {
		return AskerName;
	}

	public void setAskerName(String askerName) {
		AskerName = askerName;
	}

	public String getAskerPhoto() {
		return AskerPhoto;
	}

	public void setAskerPhoto(String askerPhoto) {
		AskerPhoto = askerPhoto;
	}

	public String getAskContent() {
		return AskContent;
	}

	public void setAskContent(String askContent) {
		AskContent = askContent;
	}

	public List<String> getAskImages() {
		return AskImages;
	}

	public void setAskImages(List<String> askImages) {
		AskImages = askImages;
	}

	public long getExpertID() {
		return ExpertID;
	}

	public void setExpertID(long expertID) {
		ExpertID = expertID;
	}

	public String getExpertName() {
		return ExpertName;
	}

	public void setExpertName(String expertName) {
		ExpertName = expertName;
	}

	public String getExpertPhoto() {
		return ExpertPhoto;
	}

	public void setExpertPhoto(String expertPhoto) {
		ExpertPhoto = expertPhoto;
	}

	public String getAdviceContent() {
		return AdviceContent;
	}

	public void setAdviceContent(String adviceContent) {
		AdviceContent = adviceContent;
	}

	public String getAdviceAudio() {
		return AdviceAudio;
	}

	public void setAdviceAudio(String adviceAudio) {
		AdviceAudio = adviceAudio;
	}

	public long getAdviceDate() {
		return AdviceDate;
	}

	public void setAdviceDate(long adviceDate) {
		AdviceDate = adviceDate;
	}

	public long getAskDate() {
		return AskDate;
	}

	public void setAskDate(long askDate) {
		AskDate = askDate;
	}

	public int getAdviceStatus() {
		return AdviceStatus;
	}

	public void setAdviceStatus(int adviceStatus) {
		AdviceStatus = adviceStatus;
	}

	public int getFee() {
		return Fee;
	}

	public void setFee(int fee) {
		Fee = fee;
	}

	public Double getSumMoney() {
		return SumMoney;
	}

	public void setSumMoney(Double sumMoney) {
		SumMoney = sumMoney;
	}

	public int getPayNumber() {
		return PayNumber;
	}

	public void setPayNumber(int payNumber) {
		PayNumber = payNumber;
	}

	/**
	 * FeeStatus is read and written only through setFeeStauts and getFeeStauts.
	 */
	public void setFeeStauts(int feeStauts) {
		FeeStatus = feeStauts;
	}
	public int getFeeStauts(){
		return FeeStatus;
	}

	public void setsAdviceID(String sAdviceID) {
		SAdviceID = sAdviceID;
	}

	public String getsAdviceID() {
		return SAdviceID;
	}
	
}
