/*
 * Settings screen whose only wired row, the account manager entry, opens AccountMenagerActivity;
 * any other id falls to the default branch and does nothing.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;

/**
 * 设置
 */
public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_setting);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("设置");
		findViewById(R.id.ll_accountmanager).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_accountmanager:
			Intent intent = new Intent();
			intent.setClass(this, AccountMenagerActivity.class);
			// Started without a request code, so nothing comes back to this screen.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
