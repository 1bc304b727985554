/*
 * Shows the list of users the logged-in user follows and opens a user's page when a row is tapped.
 * bindView posts the follow-list query with the user_id and token saved in preferences, then shows
 * a wait dialog. onResponse turns the reply's datas array into FocusBean objects, binds them
 * through MyAdapter and dismisses the dialog. The fBeans list is shared by onResponse and the row
 * click listener, so a tap's position indexes the same list the adapter shows.
 */
package com.obvinia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.dialog.TipDialog;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.LDUtil;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.FocusBean;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* *********************************************
 * <Description>
 * 我的关注的人的列表
 *********************************************** */
public class FocusActivity extends BaseTitleActivity {
	private ListView listView; // listView对象
	private TipDialog tipDialog; // 对话框对象
	/**
	 * Filled by onResponse and read by OnItemClick; it is the same list the adapter wraps, so row
	 * positions and list indexes match.
	 */
	private List<FocusBean> fBeans; // focusBean的list对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_focus);// 设置contentView的内容
		bindView();// 初始化控件对象等
	}

	@Override
	public void bindView() {
		setTitle("我关注的");
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClick());
		try {
			// 发送关注人列表的请求
			String userId = PreferenceUtils.getString("user_id");
			String token = PreferenceUtils.getString("token");
			// The request body carries the transaction code plus the user_id and token read from
			// preferences.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_GuanzuUsers");
			jsonObject.put("user_id", userId);
			jsonObject.put("token", token);
			doPost(jsonObject);
			// The dialog is created after the request is posted and is dismissed at the end of
			// onResponse, whatever the result code.
			tipDialog = new TipDialog(this);
			tipDialog.show(); // 对话框提示
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			// Only a resCode of "0000" leads to parsing; any other code shows the server's
			// resMessage as a toast and leaves the list unchanged.
			if (resCode.equals("0000")) {
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");// 解析关注的人信息
				// Each successful response builds a fresh list that replaces any earlier one.
				fBeans = new ArrayList<FocusBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					// 设置关注人的信息
					FocusBean focusBean = new FocusBean();
					// The followed user's id is read from the guanzu_user_id key; a missing key
					// throws JSONException, which aborts the whole parse so no adapter is set.
					String user_id = json.getString("guanzu_user_id");
					focusBean.setUser_id(user_id);
					String name = json.getString("name");
					focusBean.setName(name);
					String mobile_phone = json.getString("mobile_phone");
					focusBean.setMobile_phone(mobile_phone);
					String logo_image = json.getString("logo_image");
					focusBean.setLogo_image(logo_image);
					String register_date = json.getString("register_date");
					focusBean.setRegister_date(register_date);
					String my_time14 = json.getString("time14");
					focusBean.setMy_time14(my_time14);
					// 添加到list中
					fBeans.add(focusBean);
				}
				// 创建listView适配器
				MyAdapter myAdapter = new MyAdapter(this, 0, fBeans);
				listView.setAdapter(myAdapter);// 设置适配器
			} else {
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.showMessage(resMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logging and dismissal sit after the try block, so the dialog closes both on the success
		// branch and after a JSON parse failure.
		LogUtil.e("response:" + response);
		tipDialog.dismiss();// 对话框消失
	}

	// listView点击事件
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 跳转到关注人的个人页面
			Intent intent = new Intent();
			// The position indexes fBeans directly; rows exist only after an adapter over that
			// list has been set.
			intent.putExtra("id", fBeans.get(position).getUser_id());
			intent.setClass(FocusActivity.this, HPActivity.class);
			startActivity(intent);
		}
	}

	// 定义内部类适配器
	class MyAdapter extends ArrayAdapter<FocusBean> {
		/**
		 * 0 is passed as the resource id because getView inflates its own row layout and never
		 * uses the base class's resource.
		 */
		public MyAdapter(Context context, int textViewResourceId,
				List<FocusBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its three child views are looked up once and stored in the
			// tag; recycled rows reuse that holder instead of searching again.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.listview_item_focus,
						null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_itemname);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvItemName.setText(getItem(position).getName());
			holder.tvTime.setText(LDUtil.rulesDate(getItem(position)
					.getMy_time14()));
			// Options are rebuilt for each bound row; the circle displayer draws avatars round,
			// and caching avoids reloading the same logo as rows scroll.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer()).build();// 设置缓存到内存和磁盘
			// The image URL is Config.HOST, then "app/", then the item's logo_image path.
			ImageLoader.getInstance().displayImage(
					Config.HOST + "app/" + getItem(position).getLogo_image(),
					holder.ivIcon, options);// 这里为了网络加载效率，增加了缓存
			return convertView;
		}

		class ViewHolder {
			TextView tvItemName;// 第一个textView，名字
			TextView tvTime;// 时间
			ImageView ivIcon;// ImageView图标
		}

	}
}
