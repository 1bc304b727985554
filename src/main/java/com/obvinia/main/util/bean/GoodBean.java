package com.obvinia.main.util.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品
 */
public class GoodBean implements Serializable {
	private String goods_id;
	private String user_id;
	private String type;
	private String title;
	private String content;
	private String username;
	private String contactid;
	private String create_time14;
	private String place_longitude;
	private String place_latitude;
	private String logo_image;
	private String distance;
	private ArrayList<String> mList;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getCreate_time14() {
		return create_time14;
	}

	public void setCreate_time14(String create_time14) {
		this.create_time14 = create_time14;
	}

	public String getPlace_longitude() {
		return place_longitude;
	}

	public void setPlace_longitude(String place_longitude) {
		this.place_longitude = place_longitude;
	}

	public String getPlace_latitude() {
		return place_latitude;
	}

	public void setPlace_latitude(String place_latitude) {
		this.place_latitude = place_latitude;
	}

	public String getLogo_image() {
		return logo_image;
	}

	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ArrayList<String> getmList() {
		return mList;
	}

	public void setmList(ArrayList<String> mList) {
		this.mList = mList;
	}
}
