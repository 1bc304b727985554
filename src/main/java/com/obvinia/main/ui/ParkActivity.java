/*
 * Shows a banner pager, a banner gallery and a grid of nearby goods. onCreate binds views, posts a
 * Q_serchGoods search, then builds the banner pages. The search reply arrives in onResponse, which
 * turns it into GoodBean objects for the grid, and tapping a grid cell opens GoodDetailActivity
 * with that bean. The maps drawables feed both the ViewPager pages and ImageAdapter, and
 * PageChangeListener keeps PageIndicatorView in step with the selected page.
 */
package com.obvinia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.util.JsonUtil;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.GoodBean;
import com.obvinia.main.util.view.gridview.MyGridView;
import com.obvinia.main.util.view.viewpager.MyPagerAdapter;
import com.obvinia.main.util.view.viewpager.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkActivity extends BaseTitleActivity implements View.OnClickListener{

	private PageIndicatorView pView;//自定义指示器头
	private ViewPager viewPager;
	private MyGridView gridView;
	/**
	 * Pages for the banner ViewPager, one ImageView per entry in maps, built in addData.
	 */
	private List<View> vList;//ViewPager数据
	private Gallery gallery;
	/**
	 * Filled only by onResponse; grid positions index into it.
	 */
	private List<GoodBean> goodBeans;
	/**
	 * Single source of banner drawables; its length sets the page count, the indicator dots and
	 * the gallery size, here one.
	 */
	private int[] maps = new int[]{ R.drawable.banner };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_park);
		// bindView must run before addData, which uses the pager and indicator looked up there;
		// the search reply arrives later through onResponse.
		bindView();
		getGoode();
		addData();
	}
	
	@Override
	public void bindView() {
		// Hides the base class title bar, so this screen has no title or define button.
		setTitleLayoutVisiable(false);
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		pView = (PageIndicatorView) findViewById(R.id.dot_view);
		gallery=(Gallery) findViewById(R.id.gallery);
		ImageAdapter adapter = new ImageAdapter(this);
		gallery.setAdapter(adapter);	
		findViewById(R.id.iv_jiaoyouquan).setOnClickListener(this);
		gridView=(MyGridView) findViewById(R.id.gridView);	
		gridView.setOnItemClickListener(new OnItemClick());
	}	
	
	/**
	 * Wraps each drawable in an ImageView page, sizes the indicator to the page count and starts
	 * it at page 0 before attaching the adapter.
	 */
	private void addData(){
		 vList = new ArrayList<View>();
		for (int i = 0; i < maps.length; i++) {
			ImageView ivImg = new ImageView(this);
			ivImg.setBackgroundResource(maps[i]);
			vList.add(ivImg);
		}
		//初始化指示器的个数
		pView.setTotalPage(vList.size());
		//指定当前指示器为 0 
		pView.setCurrentPage(0);
		MyPagerAdapter adapter = new MyPagerAdapter(vList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());	
		
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {		
			Intent intent=new Intent();
			intent.setClass(ParkActivity.this, GoodDetailActivity.class);
			// The grid has no header row, so the position indexes goodBeans directly.
			intent.putExtra("bean", goodBeans.get(position));
			startActivity(intent);	
		}		
	}
	
	private void getGoode(){
		try {
			// Location comes from stored preferences; the search sends it with a fixed type_id T1
			// and an empty title, and asks for page 1 of 10.
			String longitude = PreferenceUtils.getString("Longitude");
			String latitude = PreferenceUtils.getString("Latitude");
			String token = PreferenceUtils.getString("token");
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("trxcode", "Q_serchGoods");
			jsonObject2.put("type_id", "T1");
			jsonObject2.put("title", "");
			jsonObject2.put("place_longitude", longitude);
			jsonObject2.put("place_latitude", latitude);
			jsonObject2.put("pageSize", "10");
			jsonObject2.put("pageNo", "1");
			jsonObject2.put("token", token);
			doPost(jsonObject2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_jiaoyouquan:
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:"+response);
		// JsonUtil.toJSON yields the object that holds datas directly, or null, in which case the
		// grid is left as it was.
		JSONObject jsonObject=JsonUtil.toJSON(this, response);
		try {
			if (jsonObject!=null) {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				goodBeans = new ArrayList<GoodBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Unlike the own-goods list, each item carries its own user_id, coordinates
					// and distance as strings; a missing key throws JSONException, which skips the
					// adapter for the whole reply.
					JSONObject json = jsonArray.getJSONObject(i);
					GoodBean goodBean=new GoodBean();				
					String goods_id = json.getString("goods_id");
					goodBean.setGoods_id(goods_id);
					String user_id = json.getString("user_id");
					goodBean.setUser_id(user_id);
					String type = json.getString("type");
					goodBean.setType(type);
					String title = json.getString("title");
					goodBean.setTitle(title);
					String content = json.getString("content");
					goodBean.setContent(content);
					String create_time14 = json.getString("create_time14");
					goodBean.setCreate_time14(create_time14);
					String place_longitude = json.getString("place_longitude");
					goodBean.setPlace_longitude(place_longitude);
					String place_latitude = json.getString("place_latitude");
					goodBean.setPlace_latitude(place_latitude);
					String distance = json.getString("distance");
					goodBean.setDistance(distance);
					JSONArray jsonArray2 = json.getJSONArray("items");
					ArrayList<String> mList = new ArrayList<String>();
					for (int j = 0; j < jsonArray2.length(); j++) {	
						JSONObject json1 = jsonArray2.getJSONObject(j);
						String food_name = json1.getString("image");
						mList.add(food_name);
					}
					goodBean.setmList(mList);				
					goodBeans.add(goodBean);
				}
				// A new adapter is set on each reply, replacing the previous grid contents.
				MyAdapter myAdapter=new MyAdapter(this, 0, goodBeans);
				gridView.setAdapter(myAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	    //viewPager onPage切换监听
		class PageChangeListener implements ViewPager.OnPageChangeListener{
	
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
	
			@Override
			public void onPageSelected(int arg0) {
				// Moves the indicator dot to the page the user settled on; scroll callbacks are
				// ignored.
				pView.setCurrentPage(arg0);
				
			}
		}
	
		//广告图片适配器
		public class ImageAdapter extends BaseAdapter {
	        private Context mContext;
	
	        public ImageAdapter(Context context) {
	            mContext = context;
	        }
	
	        /**
	         * Gallery size follows maps, the same array that drives the pager.
	         */
	        public int getCount() {
	            return maps.length;
	        }
	
	        public Object getItem(int position) {
	            // The item is just its position; getView reads the drawable from maps itself.
	            return position;
	        }
	
	        public long getItemId(int position) {
	            return position;
	        }
	
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A new ImageView is made on every call with no convertView reuse;
	            // Gallery.LayoutParams(174, 174) fixes each cell at 174 by 174 pixels, and CENTER
	            // draws the drawable unscaled.
	            ImageView i = new ImageView(mContext);
	            i.setImageResource(maps[position]);
	            i.setAdjustViewBounds(true);
	            i.setScaleType(ImageView.ScaleType.CENTER);
	            i.setLayoutParams(new Gallery.LayoutParams(174, 174));
	            return i;
	        
	        }
	    }
		
		  class MyAdapter extends ArrayAdapter<GoodBean>{
			  
			    public MyAdapter(Context context, int textViewResourceId,
						List<GoodBean> objects) {
					super(context, textViewResourceId, objects);
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					// Recycled cells reuse the ViewHolder stored in the tag instead of looking
					// views up again.
					if (convertView != null) {
						holder = (ViewHolder) convertView.getTag();
					}else{
						convertView=View.inflate(getContext(), R.layout.gridview_item_park, null);
						holder =new ViewHolder();
						holder.tvItemName= (TextView) convertView.findViewById(R.id.tv_title);
						holder.ivImg= (NetworkImageView) convertView.findViewById(R.id.iv_icon);
						convertView.setTag(holder);
					}
					// Each cell shows the item's content text, not its title.
					holder.tvItemName.setText(getItem(position).getContent());
					// Alpha 125 of 255 makes the label background a little under half opaque, so
					// the cell behind shows through.
					holder.tvItemName.getBackground().setAlpha(125);
					return convertView;
				}
				
				class ViewHolder{
					TextView tvItemName;
					NetworkImageView ivImg;
				}
	   }

}
