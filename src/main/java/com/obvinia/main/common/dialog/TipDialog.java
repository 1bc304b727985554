/*
 * Dialog that shows one text message from the loading_dialog layout inside the base titled shell,
 * changed through setTipMessage.
 */
package com.obvinia.main.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.obvinia.main.R;

public class TipDialog extends BaseTitleDialog {
	private TextView tvTip;
	public TipDialog(Context context) {
		super(context);
		this.addContentView(R.layout.loading_dialog);
		bindView();
	}

	/**
	 * tv_loading_label exists only once loading_dialog is inflated, so this runs after
	 * addContentView.
	 */
	private void bindView() {
		this.tvTip = (TextView) findViewById(R.id.tv_loading_label);
	}
	public void setTipMessage(String messgae){
		this.tvTip.setText(messgae);
	}
}
