/*
 * Shows one user's home page, for the user id passed in the "id" extra. bindView posts two
 * requests: Q_UserInfo, and page 1 (up to 20 items) of Q_UserGoods. onResponse tells the replies
 * apart by trxcode. The user-info reply fills pBean, the header views, logoUrl and mList. The
 * goods reply builds the GoodBean list for the ListView, copying the owner's logo, name, id and
 * contactid from the fields the user-info reply set. The avatar, follow and chat taps act on that
 * same state, and follow and chat do nothing until pBean exists.
 */
package com.obvinia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.ui.chatting.ChattingActivity;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.GoodBean;
import com.obvinia.main.util.bean.PersonBean;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的主页
 */
public class HPActivity extends BaseTitleActivity implements View.OnClickListener{
	private ImageView ivPerson;
	private TextView tvName,tvSign;
	private ListView listView;
	/**
	 * Replaced by each Q_UserGoods reply and handed to MyAdapter, so OnItemClick indexes the same
	 * items the list shows.
	 */
	private List<GoodBean> goodBeans;
	/**
	 * Null until a successful Q_UserInfo reply; the follow and chat taps test it.
	 */
	private PersonBean pBean;
	/**
	 * Full avatar URL, Config.HOST + "liuda/" + path. It is stamped on every goods item and stored
	 * for the chat screen.
	 */
	private String logoUrl = null;
	/**
	 * Owner values kept from the user-info reply so the goods reply can copy them onto each item;
	 * they stay null until that reply is handled.
	 */
	String user_id,name,contactid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_hp);
		bindView();
	}
	/**
	 * Raw avatar paths without the host prefix, passed to ImageActivity, which adds the prefix
	 * itself; each user-info reply appends one.
	 */
	ArrayList<String> mList;
	@Override
	public void bindView() {
		ivPerson = (ImageView) findViewById(R.id.iv_person);
		ivPerson.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSign = (TextView) findViewById(R.id.tv_signature);
		findViewById(R.id.ll_guanzhu).setOnClickListener(this);
		findViewById(R.id.ll_chat).setOnClickListener(this);
		LinearLayout llMenu = (LinearLayout) findViewById(R.id.ll_menu);
		// Alpha runs 0 to 255, so 125 makes the menu background about half transparent.
		llMenu.getBackground().setAlpha(125);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClick());
		// Both requests below ask about this same user id.
		String userId = getIntent().getStringExtra("id");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_UserInfo");
			jsonObject.put("user_id", userId);
			// Replies arrive in onResponse and are matched by trxcode, not by the order of these
			// calls.
			doPost(jsonObject);
			
			JSONObject json = new JSONObject();
			json.put("trxcode", "Q_UserGoods");
			json.put("user_id", userId);
			// Only the first page of at most 20 goods is requested; no later page is fetched here.
			json.put("pageSize",20);
			json.put("pageNo", 1);
			doPost(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mList = new ArrayList<String>();
	}

	/**
	 * Opens GoodDetailActivity with the tapped GoodBean as the "bean" extra.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(HPActivity.this, GoodDetailActivity.class);
			// position indexes goodBeans, the same list given to MyAdapter.
			intent.putExtra("bean",goodBeans.get(position));
			startActivity(intent);
		}
		
	}
	/**
	 * Passes every reply to the base class first. resCode "0000" selects a branch by trxcode; any
	 * other code shows resMessage in a toast. A missing key or malformed JSON lands in the catch,
	 * and fields already set before the failing key keep their new values.
	 */
	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:"+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			String trxcode = jsonObject.getString("trxcode");
			if(resCode.equals("0000")){
				if(trxcode.equals("Q_UserInfo")){
					JSONObject jsonBody = jsonObject.getJSONObject("resBody");
					pBean = new PersonBean();
					user_id = jsonBody.getString("user_id");
					pBean.setUser_id(user_id);
					name = jsonBody.getString("name");
					pBean.setName(name);
					tvName.setText(name);
					setTitle(name);
					PreferenceUtils.putString("sign", name);
					String mobile_phone = jsonBody.getString("mobile_phone");
					pBean.setMobile_phone(mobile_phone);
					String logo_image = jsonBody.getString("logo_image");
					// The unprefixed path goes to mList before the next line turns, for example,
					// "a.jpg" into Config.HOST + "liuda/a.jpg".
					mList.add(logo_image);
					logo_image = Config.HOST + "liuda/"+logo_image;
					logoUrl = logo_image;
					pBean.setLogo_image(logo_image);
					String register_date = jsonBody.getString("register_date");
					pBean.setRegister_date(register_date);
					String area = jsonBody.getString("area");
					pBean.setArea(area);
					String signature = jsonBody.getString("signature");
					pBean.setSignature(signature);
					tvSign.setText(signature);
					String sex = jsonBody.getString("sex");
					pBean.setSex(sex);
					String subid = jsonBody.getString("subid");
					pBean.setSubid(subid);
					String subtoken = jsonBody.getString("subtoken");
					pBean.setSubtoken(subtoken);
					contactid = jsonBody.getString("contactid");
					pBean.setContactid(contactid);
					String usertoken = jsonBody.getString("usertoken");
					pBean.setUsertoken(usertoken);
					// Caches the avatar in memory and on disk, and draws it as a circle through
					// CircleBitmapDisplayer.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true)
							.displayer(new CircleBitmapDisplayer())
							.build();
					ImageLoader.getInstance().displayImage(logo_image, ivPerson, options);
				}else if(trxcode.equals("Q_UserGoods")){
					JSONObject jsonBody = jsonObject.getJSONObject("resBody");
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					// A fresh list per reply, so a repeated reply replaces the items instead of
					// appending to them.
					goodBeans = new ArrayList<GoodBean>();
					for (int i= 0;i<jsonArray.length();i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						GoodBean goodBean = new GoodBean();
						String goods_id = json.getString("goods_id");
						goodBean.setGoods_id(goods_id);
						String type = json.getString("type");
						goodBean.setType(type);
						String title = json.getString("title");
						goodBean.setTitle(title);
						String content = json.getString("content");
						goodBean.setContent(content);
						String create_time14 = json.getString("create_time14");
						goodBean.setCreate_time14(create_time14);
						// Copied from the user-info reply; if that reply has not been handled yet,
						// these are null.
						goodBean.setLogo_image(logoUrl);
						goodBean.setUsername(name);
						goodBean.setUser_id(user_id);
						goodBean.setContactid(contactid);
						JSONArray jsonArray2 = json.getJSONArray("items");
						// This local list hides the field mList and holds only this item's raw
						// image paths; MyAdapter adds the host prefix when it displays them.
						ArrayList<String> mList = new ArrayList<String>();
						for(int j = 0; j < jsonArray2.length(); j++) {
							JSONObject json1 = jsonArray2.getJSONObject(j);
							String food_name = json1.getString("image");
							LogUtil.e("url:" + Config.HOST + "liuda/"+food_name);
							mList.add(food_name);
						}
						goodBean.setmList(mList);
						goodBeans.add(goodBean);
					}
					// Resource id 0 is passed because getView inflates its own row layout and
					// never uses the ArrayAdapter one.
					MyAdapter myAdapter = new MyAdapter(this, 0, goodBeans);
					listView.setAdapter(myAdapter);
				}else if(trxcode.equals("T_SetMyGuanzuUser")){
					// A follow success is only announced; no local state changes.
					ToastUtil.showMessage("关注成功");
				}
			}else{
				ToastUtil.showMessage(jsonObject.getString("resMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加关注
	 */
	private void addFocus(String guestId) {
		try {
			String token = PreferenceUtils.getString("token");
			if (TextUtils.isEmpty(token)) {
				// 未登录
				ToastUtil.showMessage("请先登录");
			} else {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "T_SetMyGuanzuUser");
				jsonObject.put("set_type", "add");
				jsonObject.put("guanzu_user_id", guestId);
				jsonObject.put("token", token);
				doPost(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds each goods row with the ViewHolder pattern: a row is inflated once, its child views
	 * are kept in the tag, and ListView hands the row back for later positions.
	 */
	class MyAdapter extends ArrayAdapter<GoodBean> {
		public MyAdapter(Context context, int textViewResourceId,
				List<GoodBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View
						.inflate(getContext(),
								R.layout.listview_item_release, null);
				holder = new ViewHolder();
				holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
				holder.tvMonth = (TextView) convertView
						.findViewById(R.id.tv_month);
				holder.tvItemName = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tv_size);
				holder.nView = (ImageView) convertView.findViewById(R.id.ni_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String time = getItem(position).getCreate_time14();
			// create_time14 must have at least 8 characters. Characters 4–5 go to tvDay with a dot
			// and 6–7 to tvMonth, so "12345678..." shows "56." and "78".
			holder.tvDay.setText(time.substring(4, 6)+".");
			holder.tvMonth.setText(time.substring(6, 8));
			holder.tvItemName.setText(getItem(position).getContent());
			List<String> imgSize = getItem(position).getmList();
			if(imgSize.size() > 0){
				// a recycled row may have been hidden for an item without images
				holder.tvSize.setVisibility(View.VISIBLE);
				holder.nView.setVisibility(View.VISIBLE);
				LogUtil.e("msg:"+imgSize.get(0));
				// Only the first image becomes the row icon, while the count below reports them
				// all.
				ImageLoader.getInstance().displayImage(Config.HOST + "liuda/"+imgSize.get(0), holder.nView);
			}else{
				holder.tvSize.setVisibility(View.GONE);
				holder.nView.setVisibility(View.GONE);
			}
			// Runs for every row, so "共3张" appears for three images; a hidden row still gets its
			// count reset.
			holder.tvSize.setText("共"+imgSize.size()+"张");
			return convertView;
		}

		class ViewHolder {
			TextView tvMonth, tvDay, tvItemName, tvSize;
			ImageView nView;
		}
	}

	/**
	 * Handles the avatar, follow and chat taps, told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_person:
			Intent intent3 = new Intent();
			intent3.setClass(HPActivity.this, ImageActivity.class);
			// If user info has not arrived, mList is empty and ImageActivity builds no pages.
			intent3.putStringArrayListExtra("url", mList);
			startActivity(intent3);
			break;
		case R.id.ll_guanzhu:
			// pBean exists only after a successful Q_UserInfo response; a tap before that does
			// nothing, as does a chat tap.
			if(pBean!=null){
				addFocus(pBean.getUser_id());
			}
			break;
		case R.id.ll_chat:
			if(pBean==null){
				break;
			}
			// The avatar URL reaches the chat screen through the "friend_img" preference, not as
			// an extra.
			PreferenceUtils.putString("friend_img", logoUrl);
			Intent intent = new Intent(HPActivity.this,
					ChattingActivity.class);
			// The contactid from the user-info reply is the chat recipient.
			intent.putExtra("recipients", pBean.getContactid());
			intent.putExtra("contact_user", pBean.getName());
			intent.putExtra("isCheck", false);
			intent.putExtra("userId", pBean.getUser_id());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
