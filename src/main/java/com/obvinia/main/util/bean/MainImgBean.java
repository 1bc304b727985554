package com.obvinia.main.util.bean;

import android.graphics.Bitmap;

/**
 * 发布时选取的图片
 */
public class MainImgBean {
	private Bitmap bitmap;
	private String goodId;
	private String name;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
