/*
 * Serializable bean pairing one phone number with two parallel profiles: the user's own in the my_
 * fields and a friend's in the friend_ fields. Each profile has image, name, hospital and office
 * strings.
 */
package com.renravik.ehuatuodoc.entity.chat;

import java.io.Serializable;

public class Chat implements Serializable {
	/**
	 * Every field is a String that stays null until its setter runs; nothing here links phone to
	 * either profile.
	 */
	private String phone;
	private String my_img;
	private String my_name;
	private String my_hospital;
	private String my_office;

	/**
	 * The friend_ fields mirror the my_ fields one for one, so adding a profile attribute means
	 * adding it to both groups.
	 */
	private String friend_img;
	private String friend_name;
	private String friend_hospital;
	private String friend_office;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMy_img() {
		return my_img;
	}

	public void setMy_img(String my_img) {
		this.my_img = my_img;
	}

	public String getMy_name() {
		return my_name;
	}

	public void setMy_name(String my_name) {
		this.my_name = my_name;
	}

	public String getMy_hospital() {
		return my_hospital;
	}

	public void setMy_hospital(String my_hospital) {
		this.my_hospital = my_hospital;
	}

	public String getMy_office() {
		return my_office;
	}

	public void setMy_office(String my_office) {
		this.my_office = my_office;
	}

	public String getFriend_img() {
		return friend_img;
	}

	public void setFriend_img(String friend_img) {
		this.friend_img = friend_img;
	}

	public String getFriend_name() {
		return friend_name;
	}

	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public String getFriend_hospital() {
		return friend_hospital;
	}

	public void setFriend_hospital(String friend_hospital) {
		this.friend_hospital = friend_hospital;
	}

	public String getFriend_office() {
		return friend_office;
	}

	public void setFriend_office(String friend_office) {
		this.friend_office = friend_office;
	}

}
