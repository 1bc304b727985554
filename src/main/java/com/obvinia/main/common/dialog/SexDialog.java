/*
 * Two-choice dialog on the base shell that reports "0" for the ll_male row and "1" for the
 * ll_womale row. Tapping a row dismisses the dialog and then hands its code to the SexBack
 * callback; setSex only moves the check marks and reports nothing.
 */
package com.obvinia.main.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obvinia.main.R;
import com.obvinia.main.util.comback.SexBack;

public class SexDialog extends BaseTitleDialog implements View.OnClickListener {
	private SexBack sexBack;
	private ImageView ivMale, ivWoMale;

	public SexDialog(Context context, SexBack sexBack) {
		super(context);
		this.sexBack = sexBack;
		addContentView(R.layout.dialog_sex);
		bindView();
	}

	/**
	 * Private, so it does not override the base class's bindView; it must run after
	 * addContentView, since these rows exist only in dialog_sex.
	 */
	private void bindView() {
		findViewById(R.id.ll_male).setOnClickListener(this);
		findViewById(R.id.ll_womale).setOnClickListener(this);
		this.ivMale = (ImageView) findViewById(R.id.iv_male);
		this.ivWoMale = (ImageView) findViewById(R.id.iv_womale);
	}

	/**
	 * 设置性别
	 * 
	 * @param sex
	 *            0：male 1:womale
	 */
	public void setSex(String sex) {
		// sex must not be null; any value other than "0" or "1" hides both marks.
		if (sex.equals("0")) {
			ivMale.setVisibility(View.VISIBLE);
			ivWoMale.setVisibility(View.GONE);
		} else if (sex.equals("1")) {
			ivMale.setVisibility(View.GONE);
			ivWoMale.setVisibility(View.VISIBLE);
		} else {
			ivMale.setVisibility(View.GONE);
			ivWoMale.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_male:
			// Dismissed before the callback, so the callback runs with the dialog already closing.
			dismiss();
			sexBack.sexBack("0");
			break;
		case R.id.ll_womale:
			dismiss();
			sexBack.sexBack("1");
			break;

		default:
			break;
		}
	}
}
