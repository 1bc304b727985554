package com.obvinia.main.util.view;

import android.view.View;

import com.obvinia.main.util.view.viewpager.MyPagerAdapter;

import java.util.List;

/**
 * 首页各类型列表页的适配器,页在类型返回后设置
 */
public class ViewPagerAdapter extends MyPagerAdapter {

	public ViewPagerAdapter() {
		super(null);
	}

	public void setList(List<View> list) {
		vList = list;
	}
}
