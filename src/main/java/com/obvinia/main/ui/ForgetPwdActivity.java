/*
 * Asks the server for a forgotten password by phone number and returns it to the calling screen.
 * bindView pre-fills the field from the saved username and wires the confirm button to doFindPwd,
 * which posts the request and shows a wait dialog. onResponse reads the password from the parsed
 * body, hands it back under "pwd" with result code 20, finishes and shows it in a toast. The
 * dialog is created in doFindPwd and dismissed in onResponse, so a response is expected only after
 * a request.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.dialog.TipDialog;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.JsonUtil;
import com.obvinia.main.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <Description>找回密码的activity<br>
 * <br>
 * 
 *****************************/
public class ForgetPwdActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private EditText etPhone;// 输入找回密码的手机号的EditText
	private TipDialog tipDialog;// 对话框对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_forgetpwd);// 设置contentView的资源内容
		bindView();// 进行控件的初始化等操作
	}

	@Override
	public void bindView() {
		setTitle(getResources().getString(R.string.find_pwd));// 设置title的文本内容
		etPhone = (EditText) findViewById(R.id.et_phone);
		String name = PreferenceUtils.getString("username");// 自动把用户名填写进去
		etPhone.setText(name);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	// 找回密码
	private void doFindPwd() {
		String name = etPhone.getText().toString().trim();
		// The input is trimmed first, so a field holding only spaces counts as empty and nothing
		// is sent.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showMessage(R.string.null_find);
		} else {
			try {
				// 定义json对象
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "T_UserFindPassword");
				jsonObject.put("mobile_phone", name);
				doPost(jsonObject);// 发送请求
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is shown even when building the JSON failed, and is dismissed only in
			// onResponse.
			tipDialog = new TipDialog(this);
			tipDialog.setTipMessage("找回密码中,请稍后...");// 设置对话框
			tipDialog.show();// 显示对话框
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			doFindPwd();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		// toJSON yields the response body or null; on null the screen stays open and only the
		// dialog closes.
		JSONObject jsonBody = JsonUtil.toJSON(this, response);// Json对象的转换
		if (jsonBody != null) {
			try {
				// 获取密码信息
				String password = jsonBody.getString("password");
				// 返回结果
				Intent intent = new Intent();
				intent.putExtra("pwd", password);
				// The caller receives result code 20 with the password under "pwd"; a missing
				// password key throws before this, so the screen stays open.
				setResult(20, intent);
				finish();
				Toast.makeText(this, "您的密码是:" + password,
						Toast.LENGTH_LONG).show();// 提示用户密码的信息
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		tipDialog.dismiss();
	}

}
