/*
 * Serializable bean for an expert's profile: id, real name, identity number, photo, title,
 * workplace, branch, skills and introduction, all reached through plain getters and setters.
 */
package com.renravik.ehuatuodoc.entity.expert;

import java.io.Serializable;

public class ExpertInfo implements Serializable {

	/**
	 * ExpertID is an int here, whereas DoctorExpert stores ExpertID as a long, so copying a value
	 * from that class into this one requires a narrowing cast.
	 */
	private int ExpertID;// 专家ID
	private String Name;// 真实名称
	private String IDNumber;// 身份证号
	/**
	 * HeadPhoto is a String stored as given; nothing here builds a full image address from it.
	 */
	private String HeadPhoto;
	private String Title;// 头衔
	private String Workplace;// 工作单位
	private String Branch;// 所在科室
	private String Skilled;// 擅长
	private String Introduce;// 简介

	public int getExpertID() {
		return ExpertID;
	}

	public void setExpertID(int expertID) {
		ExpertID = expertID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIDNumber() {
		return IDNumber;
	}

	public void setIDNumber(String iDNumber) {
		IDNumber = iDNumber;
	}

	public String getHeadPhoto() {
		return HeadPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		HeadPhoto = headPhoto;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getWorkplace() {
		return Workplace;
	}

	public void setWorkplace(String workplace) {
		Workplace = workplace;
	}

	public String getBranch() {
		return Branch;
	}

	public void setBranch(String branch) {
		Branch = branch;
	}

	public String getSkilled() {
		return Skilled;
	}

	public void setSkilled(String skilled) {
		Skilled = skilled;
	}

	public String getIntroduce() {
		return Introduce;
	}

	public void setIntroduce(String introduce) {
		Introduce = introduce;
	}

}
