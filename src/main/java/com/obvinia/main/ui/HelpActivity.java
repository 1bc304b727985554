/*
 * Shows the static help layout; bindView only sets the title, and nothing is loaded or handled.
 */
package com.obvinia.main.ui;

import android.os.Bundle;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;

/**
 * 帮助
 */
public class HelpActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_help);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("帮助");
	}

}
