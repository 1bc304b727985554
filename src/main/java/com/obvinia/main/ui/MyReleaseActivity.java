/*
 * Shows the signed-in user's own posted goods under a profile header and lets them delete entries.
 * bindView fills the header from intent extras and posts a Q_MyGoods request. onResponse turns the
 * reply into GoodBean objects and binds them through MyAdapter, whose rows show a delete control
 * only while isEdit is on. onDefineLisenter toggles isEdit, and a delete click both posts
 * T_SetMyGoods and removes the row locally. Leaving sets result 30 on back, or 20 from the header
 * photo, so the caller can tell the two apart.
 */
package com.obvinia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.GoodBean;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseActivity extends BaseTitleActivity {
	
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Backing list shared with myAdapter; it is rebuilt on each Q_MyGoods reply and shrunk in
	 * place by delete clicks.
	 */
	private List<GoodBean> goodBeans;
	/**
	 * Loading dialog shown after the list request is posted and closed at the end of onResponse.
	 */
	private TipDialog tipDialog;
	/**
	 * Read by MyAdapter.getView on every bind to show or hide each row's delete control.
	 */
	private boolean isEdit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_release);
		bindView();
	}
	
	
	@Override
	public void bindView() {
		setTitle("我发布的");
		setDefineText("编辑");
		// Extras supply the profile shown above the list; the image extra is a relative path
		// joined to Config.HOST plus "app/".
		String imgUrl = getIntent().getStringExtra("img");
		String name = getIntent().getStringExtra("name");
		String sign = getIntent().getStringExtra("sign");
		// Avatar is cached in memory and on disk and drawn as a circle by CircleBitmapDisplayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		ImageView niIcon = (ImageView) findViewById(R.id.ni_icon);
		ImageLoader.getInstance().displayImage(Config.HOST + "app/"+imgUrl, niIcon, options);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(name);
		TextView tvSign= (TextView) findViewById(R.id.tv_sign);
		tvSign.setText(sign);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClick());
		View heaer =LayoutInflater.from(this).inflate(R.layout.release_header, null);
		ImageView ivPhoto=(ImageView) heaer.findViewById(R.id.iv_photo);
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result 20 tells the caller the header photo was tapped, distinct from the 30
				// sent on back.
				MyReleaseActivity.this.setResult(20);
				MyReleaseActivity.this.finish();		
			}
		});
		listView.addHeaderView(heaer);
		try {
			String userId = PreferenceUtils.getString("user_id");
			String token = PreferenceUtils.getString("token");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_MyGoods");
			jsonObject.put("user_id", userId);
			jsonObject.put("token", token);
			// Only the first page of up to 20 goods is requested; no later page is fetched here.
			jsonObject.put("pageSize", "20");
			jsonObject.put("pageNo", "1");
			doPost(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tipDialog=new TipDialog(this);
		tipDialog.show();
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the list header
			if (position < 1) {
				return;
			}
			Intent intent=new Intent();
			intent.setClass(MyReleaseActivity.this, GoodDetailActivity.class);
			// The header shifts adapter positions by one, so position 1 maps to goodBeans index 0.
			intent.putExtra("bean", goodBeans.get(position-1));
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		// Title-bar back returns result 30, the same code the hardware back key sends in
		// onKeyDown.
		MyReleaseActivity.this.setResult(30);
		finish();
	}
	
	/**
	 * Posts a delete for one goods id; the reply is matched in onResponse by its trxcode and only
	 * shows a toast, since the row is already gone.
	 */
	private void delete( String id){
		try {
			String token = PreferenceUtils.getString("token");
			JSONObject jsonObject = new JSONObject();			
			jsonObject.put("trxcode", "T_SetMyGoods");
			jsonObject.put("set_type","delete");
			jsonObject.put("token", token);
			jsonObject.put("goods_id", id);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		if (!isEdit) {	
			setDefineText("完成");		
			isEdit=true;		
		} else {
			setDefineText("编辑");		
			isEdit = false;
		}
		// myAdapter is null until the first list reply arrives; notifying makes getView re-read
		// isEdit for the visible rows.
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:"+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			String trxcode = jsonObject.getString("trxcode");
			// Both request types share this callback, so the trxcode echoed in the reply picks the
			// branch; any resCode other than "0000" shows the server's resMessage.
			if (resCode.equals("0000")) {
				if (trxcode.equals("Q_MyGoods")) {
					JSONObject jsonBody = jsonObject.getJSONObject("resBody");
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					// A fresh list and adapter are built on each reply, replacing whatever was
					// shown.
					goodBeans = new ArrayList<GoodBean>();			
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						GoodBean goodBean=new GoodBean();				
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
						// Reply items carry no owner fields here, so logo, name, user id and
						// contact id are filled from stored preferences for the signed-in user.
						String logoUrl = PreferenceUtils.getString("my_logo");
						String name = PreferenceUtils.getString("username");
						String user_id = PreferenceUtils.getString("user_id");
						String contactid = PreferenceUtils.getString("contactid");
						goodBean.setLogo_image(logoUrl);					
						goodBean.setUsername(name);
						goodBean.setUser_id(user_id);
						goodBean.setContactid(contactid);						
						// Each item's items array holds objects whose image field is a relative
						// path; only the paths are kept.
						JSONArray jsonArray2 = json.getJSONArray("items");
						ArrayList<String> mList = new ArrayList<String>();
						for (int j = 0; j < jsonArray2.length(); j++) {	
							JSONObject json1 = jsonArray2.getJSONObject(j);
							String food_name = json1.getString("image");
							LogUtil.e("url:"+Config.HOST + "app/"+food_name);
							mList.add(food_name);
						}
						goodBean.setmList(mList);
						goodBeans.add(goodBean);
					}				
					myAdapter = new MyAdapter(MyReleaseActivity.this, 0, goodBeans);
					listView.setAdapter(myAdapter);
					LogUtil.e("size:"+goodBeans.size());
				}else if (trxcode.equals("T_SetMyGoods")) {
					ToastUtil.showMessage("删除成功");
				}
			}else{
				ToastUtil.showMessage(jsonObject.getString("resMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// Reached after success, a server error or a caught JSONException, so the dialog closes in
		// each of those cases.
		tipDialog.dismiss();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled; it returns result 30 and consumes
		// the key, while held-key repeats go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(30);
			MyReleaseActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
   class MyAdapter extends ArrayAdapter<GoodBean>{
	   
		public MyAdapter(Context context, int textViewResourceId,
				List<GoodBean> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}else{
				convertView=View.inflate(getContext(), R.layout.listview_item_release, null);
				holder =new ViewHolder();				
				holder.tvDay= (TextView) convertView.findViewById(R.id.tv_day);
				holder.tvMonth= (TextView) convertView.findViewById(R.id.tv_month);
				holder.tvItemName= (TextView) convertView.findViewById(R.id.tv_item_name);	
				holder.tvSize= (TextView) convertView.findViewById(R.id.tv_size);
				holder.nView=(ImageView) convertView.findViewById(R.id.ni_icon);
				holder.tvDelete=(TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(holder);
			}
			    if (isEdit) {
			    	holder.tvDelete.setVisibility(View.VISIBLE);
				} else {
					holder.tvDelete.setVisibility(View.GONE);
				}
          // The listener is replaced on every bind because recycled rows change position; the
          // captured position is the one this row now shows.
          holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the server delete and removes the row at once without waiting for the
				// reply; the adapter was built over goodBeans, so removing from it and notifying
				// refreshes the list.
				delete(getItem(position).getGoods_id());
				goodBeans.remove(position);
				MyAdapter.this.notifyDataSetChanged();
			}
		});
				// create_time14 must have at least 8 characters: characters 4–5 go to tvDay with a
				// trailing dot and 6–7 to tvMonth, and a shorter value makes substring throw.
				String times = getItem(position).getCreate_time14();
				holder.tvDay.setText(times.substring(4,6)+".");
				holder.tvMonth.setText(times.substring(6,8));
				holder.tvItemName.setText(getItem(position).getContent());       
		        List<String> imgSize = getItem(position).getmList();
				// Only the first image is shown as the thumbnail; with no images both the
				// thumbnail and the count are hidden.
				if (imgSize.size()>0) {
					holder.tvSize.setVisibility(View.VISIBLE);
					holder.nView.setVisibility(View.VISIBLE);
					LogUtil.e("msg:"+imgSize.get(0));
					ImageLoader.getInstance().displayImage(Config.HOST + "app/"+imgSize.get(0), holder.nView);//显示话题图片				
				} else {
					holder.tvSize.setVisibility(View.GONE);
					holder.nView.setVisibility(View.GONE);
				}	
				// The count text is set even when hidden; for example, 3 paths give 共3张.
				holder.tvSize.setText("共"+imgSize.size()+"张");
			   			    
			return convertView;
		}
		
		class ViewHolder{
			TextView tvDay;
			TextView tvMonth;
			TextView tvItemName;
			TextView tvSize;
			TextView tvDelete;
			ImageView nView;		
		}
	   
   }
}
