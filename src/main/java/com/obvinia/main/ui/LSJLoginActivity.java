/*
 * Collects a phone number and password, checks that both are non-empty, and posts the same three
 * fields for either login or registration; only the trxcode differs. When the reply parses to a
 * non-null object, the token, user id and contact id are stored in preferences along with the
 * entered phone and password, and the screen finishes with RESULT_OK. The forgot-password link
 * opens ForgetPwdActivity and fills the password box from its result.
 */
package com.obvinia.main.ui;

import android.app.Activity;
import android.content.Intent;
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
 * 登录/注册界面，成功后保存登录信息并返回RESULT_OK
 */
public class LSJLoginActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private EditText etPhone;// 手机号
	private EditText etPwd;// 密码
	/**
	 * These are kept as fields because onResponse runs after the request and saves the values that
	 * were entered at the time of the click.
	 */
	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_login);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("登录");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			doLogin("T_UserLogin");
			break;
		case R.id.btn_regist:
			doLogin("T_UserRegister");
			break;
		case R.id.tv_forget:
			Intent intent = new Intent();
			intent.setClass(this, ForgetPwdActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	// 登录和注册发送相同的字段
	private void doLogin(String trxcode) {
		// Input is trimmed, so a field holding only spaces counts as empty and is rejected.
		phone = etPhone.getText().toString().trim();
		password = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showMessage(R.string.null_find);
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showMessage("请输入密码");
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", trxcode);
				jsonObject.put("mobile_phone", phone);
				jsonObject.put("password", password);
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
			try {
				// 保存登录信息
				PreferenceUtils.putString("token", jsonBody.getString("token"));
				PreferenceUtils.putString("user_id", jsonBody.getString("user_id"));
				PreferenceUtils.putString("contactid", jsonBody.getString("contactid"));
				PreferenceUtils.putString("username", phone);
				PreferenceUtils.putString("password", password);
				setResult(Activity.RESULT_OK);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 找回的密码填入密码框
		if (resultCode == 20 && data != null) {
			etPwd.setText(data.getStringExtra("pwd"));
		}
	}

}
