/*
 * Tab fragment that loads and lists comment messages for the logged-in user. onCreate builds a
 * T_InitComment request with the saved token and user_id and sends it through the fragment's own
 * doPost. doPost sends a Volley form POST, and the fragment acts as both success and error
 * listener. onResponse turns the returned datas into MessageBeans and binds a MyAdapter to
 * listView. listView is assigned in onActivityCreated, so the reply handler depends on that step
 * having run. onDestroy stops the queue used by the latest request.
 */
package com.obvinia.main.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvinia.main.R;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.MessageBean;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends TabFragment implements Response.Listener<String>, Response.ErrorListener{
	private ListView listView;
	private List<MessageBean> messageBeans;
	/**
	 * Holds the queue created by the most recent doPost call, so onDestroy can stop it.
	 */
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		JSONObject jsonObject = new JSONObject();
		try {
			
			String token = PreferenceUtils.getString("token");
			String userId = PreferenceUtils.getString("user_id");
			jsonObject.put("trxcode", "T_InitComment");
			jsonObject.put("token", token);
			jsonObject.put("user_id", userId);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The list is looked up here, after the layout from getLayoutId has been created, and is
		// later used by onResponse.
		listView = (ListView) findViewById(R.id.address_contactlist);
		
	}

	@Override
	protected void onTabFragmentClick() {

		
	}

	@Override
	protected void onReleaseTabUI() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.contacts_activity;
	}

	/**
	 * Any Volley failure only shows a toast. No list is bound, so the tab stays empty.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.showMessage("服务器请求无响应");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	@Override
	public void onResponse(String response) {
		// Volley's one-argument callback forwards with a null url. The two-argument version never
		// reads url.
		onResponse(response, null);
	}

	public void onResponse(String response, String url) {
		LogUtil.e("response:"+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			// Only "0000" builds the list. Any other code toasts the server's resMessage.
			if (resCode.equals("0000")) {
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				messageBeans = new ArrayList<MessageBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					MessageBean mBean = new MessageBean();
					JSONObject json = jsonArray.getJSONObject(i);
					// Every field is read with getString, so one missing key in any item throws.
					// The catch then leaves the whole list unbound.
					String message = json.getString("message");
					mBean.setMessage(message);
					String user_id = json.getString("user_id");
					mBean.setUser_id(user_id);
					
					String time14 = json.getString("time14");
					// Stored on the bean, but getView shows only the name and the avatar.
					mBean.setTime14(time14);
					String goods_id = json.getString("goods_id");
					mBean.setGoods_id(goods_id);
					
					String name = json.getString("name");
					mBean.setName(name);
					String logo_image = json.getString("logo_image");
					// The relative image path is prefixed with the host. For example, "b.png"
					// becomes Config.HOST + "liuda/b.png".
					logo_image = Config.HOST + "liuda/"+logo_image;
					mBean.setLogo_image(logo_image);
					
					messageBeans.add(mBean);
				}
				MyAdapter myAdapter = new MyAdapter(getActivity(), 0, messageBeans);
				listView.setAdapter(myAdapter);
				
			} else {
				String message = jsonObject.getString("resMessage");
				ToastUtil.showMessage(message);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void doPost(JSONObject jsonObject) {
		// Serialized once and captured as final, so getParams can send the same string when Volley
		// builds the body.
		final String json = jsonObject.toString();
		String appUrl = Config.HOST + "liuda/App";
		// the parameters carry the token, so only the endpoint is logged
		LogUtil.e("post："+appUrl);
		// Each call creates a new queue and overwrites mQueue, which then points to the queue of
		// the latest request.
		mQueue = Volley.newRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, appUrl, this, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("jsonParameters", json);
				return map;
			};
		};
		mQueue.add(stringRequest);

	};
	
	class MyAdapter extends ArrayAdapter<MessageBean>{

		public MyAdapter(Context context, int textViewResourceId,
				List<MessageBean> objects) {
			super(context, textViewResourceId, objects);

		}
		

		@Override
		public View getView(final int position,  View convertView,
				ViewGroup parent) {
			
			// Rows are recycled through the holder stored in the view's tag. Only the avatar and
			// name are filled; tvTime and ivAdd are looked up but left as inflated.
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.listview_item_message, null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_itemname);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
				holder.niImageView = (ImageView) convertView.findViewById(R.id.ni_icon);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Same image settings as the add-friend list: memory and disk caching with a circular
			// displayer, rebuilt for each row.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.displayer(new CircleBitmapDisplayer())	// 圆形图片
						.build();
			ImageLoader.getInstance().displayImage(getItem(position).getLogo_image(), holder.niImageView, options);
			holder.tvItemName.setText(getItem(position).getName());
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvItemName;
			ImageView niImageView;
			ImageView ivAdd;
			TextView tvTime;
		}
		
	}
	
	
}
