/*
 * Shows a PersonBean passed as the serializable extra "bean" and lets the user change its nickname
 * or sex. A nickname edit goes through NickNameActivity and comes back in onActivityResult. A sex
 * choice comes back through the SexBack callback from SexDialog. In both cases the bean is
 * updated, the view is refreshed, and MyActivity.changeUserMessage is called with the bean and its
 * current logo. onResponse shows a success toast when the reply parses.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.dialog.SexDialog;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.JsonUtil;
import com.obvinia.main.util.bean.PersonBean;
import com.obvinia.main.util.comback.SexBack;

import org.json.JSONObject;

/**
 * 个人资料：显示PersonBean，修改昵称和性别
 */
public class PersonActivity extends BaseTitleActivity implements
		View.OnClickListener, SexBack {
	private PersonBean pBean;
	private TextView tvNickName, tvSex, tvAddress, tvSignature, tvPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_person);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("个人资料");
		// The bean must be present in the intent, because every field below and both edit paths
		// read it.
		pBean = (PersonBean) getIntent().getSerializableExtra("bean");
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvSignature = (TextView) findViewById(R.id.tv_signature);
		tvPhone = (TextView) findViewById(R.id.tv_usename);
		findViewById(R.id.ll_nickname).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		tvNickName.setText(pBean.getName());
		tvSex.setText(sexText(pBean.getSex()));
		tvAddress.setText(pBean.getArea());
		tvSignature.setText(pBean.getSignature());
		tvPhone.setText(pBean.getMobile_phone());
	}

	// 0：男 1：女
	private String sexText(String sex) {
		// Maps the stored code to a label. For example, "1" gives 女, while anything other than "0"
		// or "1", including null, gives an empty string.
		if ("0".equals(sex)) {
			return "男";
		} else if ("1".equals(sex)) {
			return "女";
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nickname:
			Intent intent = new Intent();
			intent.setClass(this, NickNameActivity.class);
			intent.putExtra("nickname", pBean.getName());
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_sex:
			SexDialog sexDialog = new SexDialog(this, this);
			sexDialog.setTitle("性别");
			// Preselects the current sex code in the dialog; the chosen value arrives in sexBack.
			sexDialog.setSex(pBean.getSex());
			sexDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void sexBack(String sex) {
		pBean.setSex(sex);
		tvSex.setText(sexText(sex));
		MyActivity.changeUserMessage(this, pBean, pBean.getLogo_image());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 marks a confirmed nickname; other results, such as the cancel code from
		// backing out, change nothing.
		if (resultCode == 20 && data != null) {
			String nickname = data.getStringExtra("nickname");
			pBean.setName(nickname);
			tvNickName.setText(nickname);
			MyActivity.changeUserMessage(this, pBean, pBean.getLogo_image());
		}
	}

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		JSONObject jsonBody = JsonUtil.toJSON(this, response);
		if (jsonBody != null) {
			ToastUtil.showMessage("修改成功");
		}
	}

}
