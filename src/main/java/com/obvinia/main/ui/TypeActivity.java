/*
 * Loads product categories from the server and lists their names. Tapping a row passes on that
 * category's type and name. When the screen was opened as a tab, with no calling activity, it
 * starts MainActivity with them. When it was started for a result, it returns them with result
 * code 10 and closes.
 */
package com.obvinia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.util.JsonUtil;
import com.obvinia.main.util.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布:选择商品分类
 */
public class TypeActivity extends BaseTitleActivity {
	private ListView listView;
	/**
	 * Parallel to the adapter's names list, so a row position indexes the matching bean; null
	 * until the first reply parses.
	 */
	private List<TypeBean> tList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_type);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("选择分类");
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TypeBean typeBean = tList.get(position);
				Intent intent = new Intent();
				intent.putExtra("type", typeBean.getType());
				intent.putExtra("name", typeBean.getName());
				// getCallingActivity is non-null only when this activity was started with
				// startActivityForResult, which is what separates the two uses.
				if (getCallingActivity() == null) {// 作为标签页:进入发布页面
					intent.setClass(TypeActivity.this, MainActivity.class);
					startActivity(intent);
				} else {// 发布页面选择分类:返回所选分类
					setResult(10, intent);
					finish();
				}
			}
		});
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_GoodsTypes");
			// Sent as soon as the views are bound, so the list stays empty until onResponse fills
			// it.
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:" + response);
		JSONObject jsonBody = JsonUtil.toJSON(this, response);
		if (jsonBody != null) {
			try {
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				// Fresh lists are built for each reply, so a later reply replaces the categories
				// instead of appending to them.
				tList = new ArrayList<TypeBean>();
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					TypeBean typeBean = new TypeBean();
					typeBean.setType(json.getString("type"));
					typeBean.setName(json.getString("name"));
					tList.add(typeBean);
					names.add(typeBean.getName());
				}
				listView.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, names));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
