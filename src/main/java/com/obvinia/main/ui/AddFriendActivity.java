/*
 * Lets a logged-in user search for other users and add one as a favourite, using two POST requests
 * sent through the base class's doPost. search sends a Q_AllUserInfo query. onResponse checks the
 * trxcode echoed in the reply to tell the two requests apart, rebuilds aFriendBeans and binds a
 * new MyAdapter to the list. Tapping a row's add icon calls addFriend. Its T_SetMyFavUser reply
 * shows a toast and closes the screen. Both requests carry the token saved in preferences.
 */
package com.obvinia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.AddFriendBean;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseTitleActivity implements View.OnClickListener{
	
	private EditText etText;
	private ListView listView;
	/**
	 * Replaced by a new list on every successful search reply, and that list backs the adapter
	 * created in the same pass.
	 */
	private List<AddFriendBean> aFriendBeans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addContentView(R.layout.activity_addfriend);
		
		bindView();
		
	}
	
	@Override
	public void bindView() {
		setTitle("添加好友");
		etText = (EditText) findViewById(R.id.edittext);
		findViewById(R.id.tv_search).setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listview);
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// 搜索操作
			search();
			break;

		default:
			break;
		}
		
	}


	//搜索操作
	private void search() {
		// Input is trimmed first, so a box holding only spaces counts as empty and sends nothing.
		String search = etText.getText().toString().trim();
		if (TextUtils.isEmpty(search)) {
			ToastUtil.showMessage("请您先输入对方用户名");
			return;
		}
		String token = PreferenceUtils.getString("token");
		// With no saved token the login screen opens and no request is sent, so the user has to
		// tap search again after logging in.
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent();
			intent.setClass(this, LSJLoginActivity.class);
			startActivity(intent);
		}else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "Q_AllUserInfo");
				jsonObject.put("token", token);
				// Input made only of digits goes to mobile_phone with name left empty. For
				// example, "12345" searches by phone, while "ab12" fails the check and is sent as
				// name.
				if (isNumeric(search)) {
					jsonObject.put("name", "");
					jsonObject.put("mobile_phone", search);
				} else {
					//搜素关键字
					search = URLEncoder.encode(search,"UTF-8");
					jsonObject.put("name", search);
					jsonObject.put("mobile_phone", "");
				}
				doPost(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	    * 判断字符串是否是数字
	    */
	 public boolean isNumeric(String str){
	     Pattern pattern = Pattern.compile("[0-9]*");
	     Matcher isNum = pattern.matcher(str);
	     return isNum.matches();
	  }
	
	/**
	 * The token is read again at tap time. The server's reply is handled by the T_SetMyFavUser
	 * branch of onResponse.
	 */
	private void addFriend(String userId) {
		try {
			String token = PreferenceUtils.getString("token");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "T_SetMyFavUser");
			jsonObject.put("set_type", "add");
			jsonObject.put("fav_user_id", userId);
			jsonObject.put("token", token);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:"+response);
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getString throws JSONException when a key is missing. The catch below only prints
			// the stack trace, so the screen is left as it was.
			String resCode = jsonObject.getString("resCode");
			
			String trxcode = jsonObject.getString("trxcode"); 
			// Only the code "0000" counts as success. Any other code shows the server's resMessage
			// and leaves the list untouched.
			if (resCode.equals("0000")) {
				if (trxcode.equals("Q_AllUserInfo")) {
					JSONObject jsonBody = jsonObject.getJSONObject("resBody");
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					aFriendBeans = new ArrayList<AddFriendBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						AddFriendBean aBean = new AddFriendBean();
						String user_id = json.getString("user_id");
						aBean.setUser_id(user_id);
						
						String name = json.getString("name");
						aBean.setName(name);
						
						String signature = json.getString("signature");
						aBean.setSignature(signature);
						
						String logo_image = json.getString("logo_image");
						// The server returns a relative path. For example, "a.png" becomes
						// Config.HOST + "liuda/a.png" before it reaches the image loader.
						logo_image = Config.HOST + "liuda/"+logo_image;
						aBean.setLogo_image(logo_image);
						
						aFriendBeans.add(aBean);
						
					}
					
					// Resource id 0 is passed because getView inflates its own row layout and
					// never uses the adapter's default text view.
					MyAdapter myAdapter = new MyAdapter(this, 0, aFriendBeans);
					listView.setAdapter(myAdapter);
				}else if (trxcode.equals("T_SetMyFavUser")) {
					ToastUtil.showMessage("添加好友成功");
					finish();
				}
			}else {
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.showMessage(resMessage);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	class MyAdapter extends ArrayAdapter<AddFriendBean>{

		public MyAdapter(Context context, int textViewResourceId,
				List<AddFriendBean> objects) {
			super(context, textViewResourceId, objects);
		}
		

		@Override
		public View getView(final int position,  View convertView,
				ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.listview_item_addfriend, null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_itemname);
				holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
				holder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
				holder.niImageView = (ImageView) convertView.findViewById(R.id.ni_icon);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The options are rebuilt for each row: memory and disk caching, with a circular
			// displayer for the avatar.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.displayer(new CircleBitmapDisplayer())	// 圆形图片
						.build();
			ImageLoader.getInstance().displayImage(getItem(position).getLogo_image(), holder.niImageView, options);
			holder.tvItemName.setText(getItem(position).getName());
			holder.tvSign.setText(getItem(position).getSignature());
			
			// The listener is set on every bind, so a recycled row adds the user now at its
			// position, captured through the final parameter.
			holder.ivAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addFriend(getItem(position).getUser_id());
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvItemName;
			ImageView niImageView;
			ImageView ivAdd;
			TextView tvSign;
		}
		
	}

}
