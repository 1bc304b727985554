/*
 * Lists the users returned by a Q_FavUsers request and opens a chat with the one tapped. onResume
 * posts the request and shows a wait dialog. onResponse closes the dialog and builds one
 * FriendBean per returned entry for the list and one ECContacts per entry for
 * ContactSqlManager.insertContacts, then sets a new adapter. mList is replaced on each successful
 * reply, and the item click listener reads it by position, so a click maps to a row of the last
 * loaded reply.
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
import com.obvinia.main.storage.ContactSqlManager;
import com.obvinia.main.ui.chatting.ChattingActivity;
import com.obvinia.main.ui.contact.ECContacts;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.FriendBean;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendActivity extends BaseTitleActivity implements View.OnClickListener{

	/**
	 * Created on the first resume and reused after that. onResponse dismisses it, so each reply
	 * assumes a resume showed it first.
	 */
	private TipDialog tipDialog;
	private ListView listView;
	private List<ECContacts> contacts;
	/**
	 * The same list the adapter is built on. Row positions index it directly.
	 */
	private ArrayList<FriendBean> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_friend);
		bindView();
	}

	@Override
	public void bindView() {
		setTitleLayoutVisiable(false);
		findViewById(R.id.fl1_back).setOnClickListener(this);
		findViewById(R.id.tv_more1).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The full logo URL is stored under friend_img and also passed as fl. The chat
				// screen receives the row's contactid as recipients.
				PreferenceUtils.putString("friend_img", mList.get(position).getLogo_image());
				Intent intent = new Intent(MyFriendActivity.this, ChattingActivity.class);
				intent.putExtra("recipients", mList.get(position).getContactid());
				intent.putExtra("contact_user", mList.get(position).getUsername());
				intent.putExtra("fl", mList.get(position).getLogo_image());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The list is requested again on every resume, and the one wait dialog is shown each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			String userId = PreferenceUtils.getString("user_id");
			String token = PreferenceUtils.getString("token");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_FavUsers");
			jsonObject.put("user_id", userId);
			jsonObject.put("token", token);
			doPost(jsonObject);
			if (tipDialog == null) {
				tipDialog = new TipDialog(this);
			}
			tipDialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:"+response);
		// Dismissed before parsing, so the dialog closes even when the reply fails to parse or
		// reports an error.
		tipDialog.dismiss();
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			// resMessage is read for every reply, so a reply without it throws before resCode is
			// checked and leaves the list unchanged.
			String resMessage = jsonObject.getString("resMessage");
			if(resCode.equals("0000")){
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				mList = new ArrayList<FriendBean>();
				contacts = new ArrayList<ECContacts>();
				// Each entry yields a FriendBean and an ECContacts keyed by contactid. fav_user_id
				// is kept only as the contact's remark.
				for(int i = 0; i< jsonArray.length();i++){
					JSONObject json = jsonArray.getJSONObject(i);
					FriendBean fBean = new FriendBean();
					String user_id = json.getString("user_id");//我的id
					fBean.setUser_id(user_id);
					String fav_user_id = json.getString("fav_user_id");//附加信息
					String logo_image = json.getString("logo_image");
					// Stored as a full URL: a returned name a.png becomes Config.HOST followed by
					// liuda/a.png.
					logo_image = Config.HOST + "liuda/" + logo_image;
					fBean.setLogo_image(logo_image);
					String subid = json.getString("subid");//云通讯appID
					fBean.setSubid(subid);
					String subtoken = json.getString("subtoken");//云通讯token
					fBean.setSubtoken(subtoken);
					String username = json.getString("username");
					fBean.setUsername(username);
					String contactid = json.getString("contactid");//用户id
					fBean.setContactid(contactid);
					String usertoken = json.getString("usertoken");//用户token
					fBean.setUsertoken(usertoken);
					
					ECContacts eContacts = new ECContacts(contactid);
					eContacts.setNickname(username);
					eContacts.setSubAccount(subid);
					eContacts.setSubToken(subtoken);
					eContacts.setContactid(contactid);
					eContacts.setToken(usertoken);
					eContacts.setRemark(fav_user_id);
					
					contacts.add(eContacts);
					LogUtil.e("name->"+username+"-user_id----->"+user_id);
					mList.add(fBean);
				}
				LogUtil.e("mList"+mList.size());
				// Contacts are written to storage before the list is shown.
				ContactSqlManager.insertContacts(contacts);
				// Resource id 0 is passed because getView inflates its own row layout and never
				// uses the base adapter's view.
				MyAdapter myAdapter = new MyAdapter(this, 0, mList);
				listView.setAdapter(myAdapter);
			}else{
				ToastUtil.showMessage(resMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	class MyAdapter extends ArrayAdapter<FriendBean>{

		public MyAdapter(Context context, int textViewResourceId,
				List<FriendBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag. Only the name and the circular avatar
			// are filled, and the time and add views keep what the layout gives them.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.listview_item_friend, null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_itemname);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
				holder.niImageView = (ImageView) convertView.findViewById(R.id.ni_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}  
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	     	.cacheInMemory(true)
	     	.cacheOnDisk(true)
	     	.displayer(new CircleBitmapDisplayer())
	     	.build();
			ImageLoader.getInstance().displayImage(getItem(position).getLogo_image(),holder.niImageView,options);
			holder.tvItemName.setText(getItem(position).getUsername());
			return convertView;
		}
		class ViewHolder{
			TextView tvItemName;
			TextView tvTime;
			ImageView ivAdd;
			ImageView niImageView;
		}
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fl1_back:
			finish();
			break;
		case R.id.tv_more1:
			Intent intent = new Intent();
			intent.setClass(MyFriendActivity.this, AddFriendActivity.class);
			startActivity(intent);
			break;
		}
	}
	
}
