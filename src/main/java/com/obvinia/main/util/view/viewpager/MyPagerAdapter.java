package com.obvinia.main.util.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以View列表为页的适配器
 */
public class MyPagerAdapter extends PagerAdapter {
	protected List<View> vList;

	public MyPagerAdapter(List<View> vList) {
		this.vList = vList;
	}

	@Override
	public int getCount() {
		return vList == null ? 0 : vList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(vList.get(position));
		return vList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
