/*
 * Serializable record for one operation entry: a numeric ID, name, image path, keywords,
 * description and message text. Unlike the capitalised fields of the other entities here, its
 * fields are lowercase.
 */
package com.renravik.ehuatuodoc.entity.util;

import java.io.Serializable;

/**
 * 手术（tngou 接口）
 */
public class DepartOper implements Serializable {

	private int id;
	private String name;
	private String img;
	private String keywords;
	private String description;
	private String message;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
