package com.obvinia.main.util.bean;

/**
 * 好友
 */
public class FriendBean {
	private String user_id;
	private String logo_image;
	private String subid;
	private String subtoken;
	private String username;
	private String contactid;
	private String usertoken;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLogo_image() {
		return logo_image;
	}

	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}

	public void setSubid(String subid) {
		this.subid = subid;
	}

	public void setSubtoken(String subtoken) {
		this.subtoken = subtoken;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}
}
