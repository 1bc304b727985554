package com.obvinia.main.util.bean;

/**
 * 商品评论
 */
public class CommentBean {
	private String message;
	private String user_id;
	private String time14;
	private String goods_id;
	private String name;
	private String logo_image;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTime14() {
		return time14;
	}

	public void setTime14(String time14) {
		this.time14 = time14;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo_image() {
		return logo_image;
	}

	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}
}
