package com.obvinia.main.util.bean;

/**
 * 我关注的用户
 */
public class FocusBean {
	private String user_id;
	private String name;
	private String mobile_phone;
	private String logo_image;
	private String register_date;
	private String my_time14;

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

	public String getMy_time14() {
		return my_time14;
	}

	public void setMy_time14(String my_time14) {
		this.my_time14 = my_time14;
	}
}
