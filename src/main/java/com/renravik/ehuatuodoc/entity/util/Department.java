/*
 * Serializable department record with an int ID and a name, reached through plain getters and
 * setters.
 */
package com.renravik.ehuatuodoc.entity.util;

import java.io.Serializable;

/**
 * 科室（tngou 接口）
 */
public class Department implements Serializable {

	private int id;
	private String name;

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

}
