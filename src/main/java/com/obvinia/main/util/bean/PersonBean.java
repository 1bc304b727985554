package com.obvinia.main.util.bean;

import java.io.Serializable;

/**
 * 用户资料
 */
public class PersonBean implements Serializable {
	private String user_id;
	private String name;
	private String mobile_phone;
	private String logo_image;
	private String register_date;
	private String area;
	private String signature;
	private String sex;
	private String subid;
	private String subtoken;
	private String contactid;
	private String usertoken;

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

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getLogo_image() {
		return logo_image;
	}

	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}

	public void setRegister_date(String register_date) {
		this.register_date = register_date;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSubid(String subid) {
		this.subid = subid;
	}

	public void setSubtoken(String subtoken) {
		this.subtoken = subtoken;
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
