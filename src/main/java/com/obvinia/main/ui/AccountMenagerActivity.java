/*
 * Shows a screen with two rows, each opening another screen: one starts PwdChangeActivity and the
 * other starts LiuDaNumberSettingActivity. onCreate adds the layout before bindView runs, so the
 * rows exist when findViewById looks them up.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;

public class AccountMenagerActivity extends BaseTitleActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContentView(R.layout.activity_account_manager);
		
		bindView();
		
	}
	
	@Override
	public void bindView() {
		setTitle("账号安全");
		
		findViewById(R.id.ll_pwd_change).setOnClickListener(this);
		findViewById(R.id.ll_numsetting).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pwd_change:
			Intent intent = new Intent();
			intent.setClass(this, PwdChangeActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_numsetting:
			// Reuses the intent variable declared in the earlier case, because all switch cases
			// share one scope. A new Intent is still created here, so the earlier target class
			// does not carry over.
			intent = new Intent();
			intent.setClass(this, LiuDaNumberSettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
