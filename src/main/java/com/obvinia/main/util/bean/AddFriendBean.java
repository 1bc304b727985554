/*
 * Plain holder for a user found by search: id, display name, signature and logo image, each with a
 * getter and a setter and no checks; every field starts as null.
 */
package com.obvinia.main.util.bean;

/**
 * 搜索到的用户
 */
public class AddFriendBean {
	private String user_id;
	private String name;
	private String signature;
	private String logo_image;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLogo_image() {
		return logo_image;
	}

	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}
}
