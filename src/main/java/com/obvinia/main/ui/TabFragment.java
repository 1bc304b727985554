/*
 * Base for fragments used in the bottom tabs. onCreateView inflates the layout id the subclass
 * supplies and keeps the root view, which findViewById then searches.
 */
package com.obvinia.main.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 底部标签页中的Fragment基类
 */
public abstract class TabFragment extends Fragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		return rootView;
	}

	/**
	 * Only valid after onCreateView has run; before that rootView is null.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * 标签被点击
	 */
	protected abstract void onTabFragmentClick();

	/**
	 * 释放标签页界面
	 */
	protected abstract void onReleaseTabUI();

	/**
	 * 布局文件
	 */
	protected abstract int getLayoutId();
}
