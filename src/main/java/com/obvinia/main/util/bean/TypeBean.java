package com.obvinia.main.util.bean;

/**
 * 商品类型
 */
public class TypeBean {
	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
