/*
 * Edits a nickname: the current value arrives in the nickname extra, and on submit the trimmed
 * text is returned to the caller in that same extra with result code 20.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.ToastUtil;

public class NickNameActivity extends BaseTitleActivity {
	
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_signature);
		bindView();
	}
	
	@Override
	public void bindView() {
		setTitle("昵称");
		setDefineText("提交");
		editText = (EditText) findViewById(R.id.eidttext);
		String nickname = getIntent().getStringExtra("nickname");
		editText.setText(nickname);
	}
	
	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		// Whitespace-only input trims to empty, shows a toast and keeps the screen open.
		String content = editText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showMessage("昵称不能为空");
		} else {
			Intent intent = new Intent();
			intent .putExtra("nickname", content);
			setResult(20, intent);
			finish();
		}
	}
}
