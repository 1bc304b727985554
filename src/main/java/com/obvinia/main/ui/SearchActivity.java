/*
 * When the search button is tapped, returns the typed text to the caller under the extra "kw" with
 * result code 10, then closes.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;

/**
 * 搜索：输入的关键字以结果码10和"kw"返回首页
 */
public class SearchActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_search);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("搜索");
		etContent = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.tv_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only tv_search has this listener, so any click lands here. The text is not trimmed, so
		// an empty or blank keyword is returned as it is.
		Intent intent = new Intent();
		intent.putExtra("kw", etContent.getText().toString());
		setResult(10, intent);
		finish();
	}
}
