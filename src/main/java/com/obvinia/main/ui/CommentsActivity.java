/*
 * Posts a comment on the goods item named by the "goodId" intent extra. bindView reads the extra
 * and opens the login screen for a result when no token is saved. The title-bar action labelled by
 * setDefineText triggers onDefineLisenter, which calls goodComment. That method sends
 * T_AddGoodsComment and shows a progress dialog. onResponse dismisses the dialog, then finishes on
 * "0000" or shows the server's message.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.dialog.TipDialog;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends BaseTitleActivity {
	private EditText editText;
	private TipDialog tipDialog;
	private String goodId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addContentView(R.layout.activity_comments);
		
		bindView();
		
	}
	
	@Override
	public void bindView() {
		setTitle("评论");
		setDefineText("确定");
		
		goodId = getIntent().getStringExtra("goodId");
		
		editText = (EditText) findViewById(R.id.et_comment);
		
		// Only the login screen is opened here. The token is read again in goodComment, so a login
		// made in between is picked up.
		String token = PreferenceUtils.getString("token");
		//未登录
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent();
			intent.setClass(this, LSJLoginActivity.class);
			startActivityForResult(intent, 0);
		} 
		
	}
	
	//商品评论
	private void goodComment() {
		
		// Empty or blank text only shows a toast; no request is sent and no dialog is created.
		String content = editText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showMessage("评论内容不能为空");
			
		} else {
			
			try {
				// URL-encoded as UTF-8 before being placed in the JSON, so "a b" is sent as "a+b".
				content = URLEncoder.encode(content,"UTF-8");
				String userId = PreferenceUtils.getString("user_id");
				String token = PreferenceUtils.getString("token");
				//用户留言
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "T_AddGoodsComment");
				jsonObject.put("user_id", userId);
				jsonObject.put("message", content);
				jsonObject.put("goods_id", goodId);
				jsonObject.put("token", token);
				doPost(jsonObject);
				// The dialog field is set only here, after doPost. onResponse dismisses it on
				// every reply, so each reply follows a request made from this method.
				tipDialog = new TipDialog(this);
				tipDialog.show();
				tipDialog.setTipMessage("评论中,请稍后...");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		goodComment();
	}
	
	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		
		LogUtil.e("response:"+response);
		tipDialog.dismiss();
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			String resCode = jsonObject.getString("resCode");
			
			if (resCode.equals("0000")) {
				ToastUtil.showMessage("评论成功");
				finish();
			} else {
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.showMessage(resMessage);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
