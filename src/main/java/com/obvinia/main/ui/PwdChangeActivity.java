/*
 * Changes the account password. It checks that the old and new passwords are filled in and that
 * the new one matches its confirmation, then posts them with the token and user id saved at login.
 * When the reply parses, the new password replaces the one stored in preferences and the screen
 * closes.
 */
package com.obvinia.main.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.JsonUtil;
import com.obvinia.main.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PwdChangeActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText etOld, etNew, etNewSure;
	/**
	 * Held until onResponse, which stores it only after the reply parses.
	 */
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_pwdchange);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("修改密码");
		etOld = (EditText) findViewById(R.id.et_old);
		etNew = (EditText) findViewById(R.id.et_new);
		etNewSure = (EditText) findViewById(R.id.et_new_sure);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			changePwd();
			break;
		default:
			break;
		}
	}

	private void changePwd() {
		String oldPwd = etOld.getText().toString().trim();
		newPwd = etNew.getText().toString().trim();
		String surePwd = etNewSure.getText().toString().trim();
		// The confirmation is not checked for emptiness here; once the new password is set, an
		// empty confirmation fails the equality test below.
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			ToastUtil.showMessage("请输入密码");
		} else if (!newPwd.equals(surePwd)) {
			ToastUtil.showMessage("两次输入的新密码不一致");
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "T_UserUpdatePassword");
				// Token and user_id come from preferences written by LSJLoginActivity; if they
				// were never saved, "" is sent.
				jsonObject.put("token", PreferenceUtils.getString("token"));
				jsonObject.put("user_id", PreferenceUtils.getString("user_id"));
				jsonObject.put("password", oldPwd);
				jsonObject.put("new_password", newPwd);
				doPost(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		JSONObject jsonBody = JsonUtil.toJSON(this, response);
		if (jsonBody != null) {
			PreferenceUtils.putString("password", newPwd);
			ToastUtil.showMessage("密码修改成功");
			finish();
		}
	}

}
