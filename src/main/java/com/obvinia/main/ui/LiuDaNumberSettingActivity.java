/*
 * Displays the settings layout under a title set in bindView; this code reads and saves no input.
 */
package com.obvinia.main.ui;

import android.os.Bundle;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;

/**
 * 邻市集号设置界面
 *
 */
public class LiuDaNumberSettingActivity extends BaseTitleActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_liudasetting);
		bindView();
	}
	@Override
	public void bindView() {
		setTitle("邻市集号设置");
	}

}
