/*
 * Shows a home screen of goods listings in swipeable category pages, plus a list of goods from
 * followed users, all loaded through JSON posts whose replies come back in onResponse. Startup
 * asks for the category types, and their reply builds one AutoListView page per type and requests
 * the first page of the unfiltered tab. The current tab is held in type_id, which picks one of six
 * parallel list and page-counter pairs in getGoode, the reply handler, the paging helpers and the
 * item click handler. The shared isLoadMore flag, set by load-more, refresh or a search result,
 * tells each goods reply whether to append or replace.
 */
package com.obvinia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.dialog.TipDialog;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.Constant;
import com.obvinia.main.util.LDUtil;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.GoodBean;
import com.obvinia.main.util.bean.TypeBean;
import com.obvinia.main.util.view.PluginScrollView;
import com.obvinia.main.util.view.ViewPagerAdapter;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.obvinia.main.util.view.listview.AutoListView;
import com.obvinia.main.util.view.listview.AutoListView.OnLoadListener;
import com.obvinia.main.util.view.listview.AutoListView.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseTitleActivity implements OnClickListener,OnRefreshListener,OnLoadListener{
	private TextView tvAll,tvFocus;
	private ViewPager viewPager;
	private PluginScrollView mPluginScrollView;
	private ViewPagerAdapter viewPagerAdapter;
	private ListView listFocus;
	private TipDialog tipDialog;
	/**
	 * Set before each goods request and read when its reply arrives: true appends the page and
	 * false replaces the list. One flag serves every tab, so it reflects the most recent gesture,
	 * not a particular tab.
	 */
	public boolean isLoadMore=true;
	
	/**
	 * Tab labels and types for the scroll strip. Index 0 is the local "all" entry and later
	 * entries follow the server's order.
	 */
	private List<TypeBean> tList;
    private List<String> mList;
    /**
     * One AutoListView per tab, indexed like tList. The reply handler picks pages by the fixed
     * indexes 0 to 5.
     */
    private List<View> pageViews;
    /**
     * Rows of the followed list, rebuilt on each reply and read by OnItemFocu by position.
     */
    private List<GoodBean>goodFocus;
    /**
     * Rows for tabs 0 to 5, keyed by type_id "" and "T1" to "T5". Each list stays filled across
     * tab switches, so revisiting a tab does not refetch it.
     */
    private List<GoodBean>goodBeans01=new ArrayList<GoodBean>();
    private List<GoodBean>goodBeans02=new ArrayList<GoodBean>();
    private List<GoodBean>goodBeans03=new ArrayList<GoodBean>();
    private List<GoodBean>goodBeans04=new ArrayList<GoodBean>();
    private List<GoodBean>goodBeans05=new ArrayList<GoodBean>();
    private List<GoodBean>goodBeans06=new ArrayList<GoodBean>();
    
    /**
     * Next page to request for each tab, starting at 1. Load-more raises it before the request,
     * while refresh and a search set it back to 1.
     */
    private int pageNo01=1;
    private int pageNo02=1;
    private int pageNo03=1;
    private int pageNo04=1;
    private int pageNo05=1;
    private int pageNo06=1;
    
    /**
     * Type of the tab now shown, where "" means all. It picks the list, the counter and the
     * request filter everywhere below, and MyAdapter reads it to decide whether to show the type
     * label.
     */
    private String type_id="";
    /**
     * Search keyword returned from SearchActivity. It is empty until a search returns and is sent
     * with every goods request after that.
     */
    private String kw="";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_home);
		// Views are bound before the type request because its reply fills viewPager and
		// mPluginScrollView.
		bindView();
		getType();
	}
	
	/**
	 * Requests the category list. Its reply in onResponse builds the pages and starts the first
	 * goods fetch.
	 */
	private void getType(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_GoodsTypes");
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a goods search from the current type_id, the keyword, the stored location and the
	 * token, and posts it. The page number comes from that tab's counter, and the reply lands in
	 * onResponse under Q_serchGoods. JSON or encoding errors are only printed, and then no request
	 * is sent.
	 */
	private void getGoode(){
		try {
			String longitude=PreferenceUtils.getString("Longitude");
			String latitude=PreferenceUtils.getString("Latitude");
			String token=PreferenceUtils.getString("token");
			JSONObject jsonObject2=new JSONObject();
			jsonObject2.put("trxcode", "Q_serchGoods");
			jsonObject2.put("type_id", type_id);
			// The keyword is URL-encoded once, so the server decodes it once. For example, "a b"
			// becomes "a+b".
			String content=URLEncoder.encode(kw,"UTF-8");
			jsonObject2.put("title", "");
			jsonObject2.put("content", content);
			jsonObject2.put("place_longitude", longitude);
			jsonObject2.put("place_latitude", latitude);
			jsonObject2.put("pageSize", Constant.PAGESIZE);
			// If type_id is none of the six values, no pageNo is put in the request.
			if(type_id.equals("")){
				jsonObject2.put("pageNo", pageNo01);
			}else if(type_id.equals("T1")){
				jsonObject2.put("pageNo", pageNo02);
			}else if(type_id.equals("T2")){
				jsonObject2.put("pageNo", pageNo03);
			}else if(type_id.equals("T3")){
				jsonObject2.put("pageNo", pageNo04);
			}else if(type_id.equals("T4")){
				jsonObject2.put("pageNo", pageNo05);
			}else if(type_id.equals("T5")){
				jsonObject2.put("pageNo", pageNo06);
			}
			jsonObject2.put("token", token);
			doPost(jsonObject2);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server to follow the given user. Success only shows a toast, and the followed list
	 * is not reloaded here.
	 */
	private void addFocus(String guestId){
		try {
			String token=PreferenceUtils.getString("token");
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("trxcode", "T_SetMyGuanzuUser");
			jsonObject.put("set_type", "add");
			jsonObject.put("guanzu_user_id", guestId);
			jsonObject.put("token", token);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the header buttons and the followed list, links the tab strip to the pager, and
	 * registers the page listener. The adapter is created here but is only given to the pager once
	 * the types arrive.
	 */
	@Override
	public void bindView() {
		setTitleLayoutVisiable(false);
		findViewById(R.id.iv_add).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		tvAll=(TextView)findViewById(R.id.tv_all);
		tvAll.setOnClickListener(this);
		tvFocus=(TextView)findViewById(R.id.tv_focus);
		tvFocus.setOnClickListener(this);
		viewPager=(ViewPager)findViewById(R.id.viewpagerLayout);
		viewPagerAdapter=new ViewPagerAdapter();
		listFocus=(ListView)findViewById(R.id.list_focu);
		listFocus.setOnItemClickListener(new OnItemFocu());
		mPluginScrollView=(PluginScrollView)findViewById(R.id.horizontalScrollView);
		mPluginScrollView.setViewPager(viewPager);
		postInit();
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
	private void postInit(){
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Keeps the strip's highlight in step with swipes. Only positions 0 to 5 are
				// mapped below; any other position leaves type_id as it was and starts no fetch.
				mPluginScrollView.buttonSelected(position);
				viewPager.setCurrentItem(position);
				LogUtil.e("当前页:"+position);
				// Each tab fetches only while its list is empty, so it is loaded on the first visit
				// or after a search clears it. Page 0's first page is requested when the types
				// arrive.
				if(position==0){
					type_id="";
					if(goodBeans01.size()==0){
						getGoode();
					}
				}else if(position==1){
					type_id="T1";
					if(goodBeans02.size()==0){
						getGoode();
					}
				}else if(position==2){
					type_id="T2";
					if(goodBeans03.size()==0){
						getGoode();
					}
				}else if(position==3){
					type_id="T3";
					if(goodBeans04.size()==0){
						getGoode();
					}
				}else if(position==4){
					type_id="T4";
					if(goodBeans05.size()==0){
						getGoode();
					}
				}else if(position==5){
					type_id="T5";
					if(goodBeans06.size()==0){
						getGoode();
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * Dispatches on the echoed trxcode, and only when resCode equals SUCCESS; otherwise the
	 * server's resMessage is toasted. Any missing key throws JSONException, which is printed and
	 * ends the handling of that reply.
	 */
	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:"+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			String trxcode = jsonObject.getString("trxcode");
			if (resCode.equals(SUCCESS)) {
				if(trxcode.equals("Q_GoodsTypes")){
					// This runs before the pages are built. It uses type_id, which is still "" on
					// startup, so it asks for page pageNo01 of the all tab.
					getGoode();
					JSONObject jsonBody=jsonObject.getJSONObject("resBody");
					JSONArray jsonArray=jsonBody.getJSONArray("datas");
					tList = new ArrayList<TypeBean>();
					mList = new ArrayList<String>();
					pageViews = new ArrayList<View>();
					// Page 0 is a local "all" page that the server's list does not contain.
					AutoListView autoListView = new AutoListView(this);
					autoListView.setDividerHeight(10);
					// The tag is the page index: "0" for "all", then i+1 for each server type.
					// mList gets one placeholder per page, so it stays the same length as
					// pageViews.
					autoListView.setTag("0");
					mList.add("");
					pageViews.add(autoListView);
					
					TypeBean tBean = new TypeBean();
					tBean.setName("所有");
					tBean.setType("");
					tList.add(tBean);
					// For example, two server types give three pages tagged "0", "1" and "2", and
					// three tList entries with "所有" first.
					for(int i=0;i<jsonArray.length();i++){
						TypeBean typeBean=new TypeBean();
						JSONObject json=jsonArray.getJSONObject(i);
						String type=json.getString("type");
						typeBean.setType(type);
						String name=json.getString("name");
						typeBean.setName(name);
						
						tList.add(typeBean);
						AutoListView autoListView1 = new AutoListView(this);
						autoListView1.setDividerHeight(10);
						autoListView1.setTag((i+1)+"");
						mList.add("");
						pageViews.add(autoListView1);
					}
					// The pager gets its adapter only here, so it shows no pages before this
					// reply.
					viewPagerAdapter.setList(pageViews);
					viewPager.setAdapter(viewPagerAdapter);
					viewPager.setCurrentItem(0);
					mPluginScrollView.setTypeList(tList);	
				}else if(trxcode.equals("Q_serchGoods")){
					JSONObject jsonBody=jsonObject.getJSONObject("resBody");
					JSONArray jsonArray=jsonBody.getJSONArray("datas");
					
					ArrayList<GoodBean>goodList=new ArrayList<GoodBean>();
					
					// Every listed key must be present in each good, or getString throws and the
					// whole reply is dropped.
					for(int i=0;i<jsonArray.length();i++){
						JSONObject json=jsonArray.getJSONObject(i);
						GoodBean goodBean=new GoodBean();
						
						String goods_id=json.getString("goods_id");
						goodBean.setGoods_id(goods_id);
						
						String user_id=json.getString("user_id");
						goodBean.setUser_id(user_id);
						
						String type=json.getString("type");
						goodBean.setType(type);
						
						String title=json.getString("title");
						goodBean.setTitle(title);
						
						String content=json.getString("content");
						goodBean.setContent(content);
						
				    	String username=json.getString("username");
						goodBean.setUsername(username);
						
						String contactid=json.getString("contactid");
						goodBean.setContactid(contactid);
						
						String create_time14=json.getString("create_time14");
						goodBean.setCreate_time14(create_time14);
						
						String place_longitude=json.getString("place_longitude");
						goodBean.setPlace_longitude(place_longitude);
						
						String place_latitude=json.getString("place_latitude");
						goodBean.setPlace_latitude(place_latitude);
						
						String logo_image=json.getString("logo_image");
						// The logo is stored as a full URL, while item image paths stay relative
						// and get the same prefix when they are displayed.
						goodBean.setLogo_image(Config.HOST + "app/"+logo_image);
						
						String distance=json.getString("distance");
						goodBean.setDistance(distance);
						
						JSONArray jsonArray2=json.getJSONArray("items");  //获取数组
						ArrayList<String>mList=new ArrayList<String>();  //传递图片url集合
						// Each item's image path is added in order. MyAdapter shows the first one
						// large and the first four as thumbnails.
						for(int k=0;k<jsonArray2.length();k++){
							JSONObject json1=jsonArray2.getJSONObject(k);
							String food_name=json1.getString("image");
							mList.add(food_name);
						}
						goodBean.setmList(mList);
						
						goodList.add(goodBean);
					}
					// The reply is filed under the tab whose type_id was requested, which may no
					// longer be the current one.
					String type=new JSONObject(tag).getString("type_id");
					AutoListView listView=null;
					if(type.equals("")){
						listView=(AutoListView) pageViews.get(0);
						// isLoadMore true means load-more: the page is appended, and fewer than 5
						// results closes the footer because there is nothing further to load.
						// isLoadMore false means pull-to-refresh: the counter goes back to 1 and the
						// list is replaced.
						if(isLoadMore){
							goodBeans01.addAll(goodList);
							if(goodList.size()<Constant.PAGESIZE){
								listView.closeFoot();
							}
						}else{
							pageNo01=1;
							goodBeans01.clear();
							goodBeans01.addAll(goodList);
						}
						LogUtil.e("goodBeans:"+goodBeans01.size());
						// A new adapter is built on every reply, over the tab's whole list.
						MyAdapter adapter = new MyAdapter(HomeActivity.this, 0, goodBeans01);
						listView.setAdapter(adapter);
						// Scrolls to the first row of the newest page. With pageNo01 at 3 that is
						// row 2*PAGESIZE; after a refresh pageNo01 is 1, so it is row 0.
						listView.setSelection((pageNo01-1)*Constant.PAGESIZE);
					}else if(type.equals("T1")){
						// The T1 to T5 branches repeat the same steps, each with its own page
						// index, list and counter.
						listView=(AutoListView) pageViews.get(1);
						if(isLoadMore){
							goodBeans02.addAll(goodList);
							if(goodList.size()<Constant.PAGESIZE){
								listView.closeFoot();
							}
						}else{
							pageNo02=1;
							goodBeans02.clear();
							goodBeans02.addAll(goodList);
						}
						LogUtil.e("goodBeans:"+goodBeans02.size());
						MyAdapter adapter = new MyAdapter(HomeActivity.this, 0, goodBeans02);
						listView.setAdapter(adapter);
						listView.setSelection((pageNo02-1)*Constant.PAGESIZE);
					}else if(type.equals("T2")){
						listView=(AutoListView) pageViews.get(2);
						if(isLoadMore){
							goodBeans03.addAll(goodList);
							if(goodList.size()<Constant.PAGESIZE){
								listView.closeFoot();
							}
						}else{
							pageNo03=1;
							goodBeans03.clear();
							goodBeans03.addAll(goodList);
						}
						LogUtil.e("goodBeans:"+goodBeans03.size());
						MyAdapter adapter = new MyAdapter(HomeActivity.this, 0, goodBeans03);
						listView.setAdapter(adapter);
						listView.setSelection((pageNo03-1)*Constant.PAGESIZE);
					}else if(type.equals("T3")){
						listView=(AutoListView) pageViews.get(3);
						if(isLoadMore){
							goodBeans04.addAll(goodList);
							if(goodList.size()<Constant.PAGESIZE){
								listView.closeFoot();
							}
						}else{
							pageNo04=1;
							goodBeans04.clear();
							goodBeans04.addAll(goodList);
						}
						LogUtil.e("goodBeans:"+goodBeans04.size());
						MyAdapter adapter = new MyAdapter(HomeActivity.this, 0, goodBeans04);
						listView.setAdapter(adapter);
						listView.setSelection((pageNo04-1)*Constant.PAGESIZE);
					}else if(type.equals("T4")){
						listView=(AutoListView) pageViews.get(4);
						if(isLoadMore){
							goodBeans05.addAll(goodList);
							if(goodList.size()<Constant.PAGESIZE){
								listView.closeFoot();
							}
						}else{
							pageNo05=1;
							goodBeans05.clear();
							goodBeans05.addAll(goodList);
						}
						LogUtil.e("goodBeans:"+goodBeans05.size());
						MyAdapter adapter = new MyAdapter(HomeActivity.this, 0, goodBeans05);
						listView.setAdapter(adapter);
						listView.setSelection((pageNo05-1)*Constant.PAGESIZE);
					}else if(type.equals("T5")){
						listView=(AutoListView) pageViews.get(5);
						if(isLoadMore){
							goodBeans06.addAll(goodList);
							if(goodList.size()<Constant.PAGESIZE){
								listView.closeFoot();
							}
						}else{
							pageNo06=1;
							goodBeans06.clear();
							goodBeans06.addAll(goodList);
						}
						LogUtil.e("goodBeans:"+goodBeans06.size());
						MyAdapter adapter = new MyAdapter(HomeActivity.this, 0, goodBeans06);
						listView.setAdapter(adapter);
						listView.setSelection((pageNo06-1)*Constant.PAGESIZE);
					}
					// Both completion calls run whichever gesture started the request, so the
					// refresh header and the load footer both stop.
					listView.onRefreshComplete();
					listView.onLoadComplete();
					// Listeners are set again on each reply, on the page chosen from the reply's
					// type_id.
					listView.setOnItemClickListener(new OnItemClick());
					listView.setOnRefreshListener(this);
					listView.setOnLoadListener(this);
				}else if(trxcode.equals("T_SetMyGuanzuUser")){
					ToastUtil.showMessage("关注成功");
				}else if(trxcode.equals("T_GuanzuUserGoods")){
					// Closes the dialog that focusData opened before parsing starts.
					tipDialog.dismiss();
					// goodFocus is replaced rather than appended, since focusData always asks for
					// page 1.
					goodFocus=new ArrayList<GoodBean>();
					JSONObject jsonBody=jsonObject.getJSONObject("resBody");
					JSONArray jsonArray=jsonBody.getJSONArray("datas");
					
					ArrayList<GoodBean>goodList=new ArrayList<GoodBean>();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject json=jsonArray.getJSONObject(i);
						GoodBean goodBean=new GoodBean();
						
						String goods_id=json.getString("goods_id");
						goodBean.setGoods_id(goods_id);
						
						String type=json.getString("type");
						goodBean.setType(type);
						
						String title=json.getString("title");
						goodBean.setTitle(title);
						
						String content=json.getString("content");
						goodBean.setContent(content);
						
						String create_time14=json.getString("create_time14");
						goodBean.setCreate_time14(create_time14);
						
						JSONArray jsonArray2=json.getJSONArray("items");  //获取数组
						ArrayList<String>mList=new ArrayList<String>();  //传递图片url集合
						// Picture paths here come from each item's food_name key.
						for(int k=0;k<jsonArray2.length();k++){
							JSONObject json1=jsonArray2.getJSONObject(k);
							String food_name=json1.getString("food_name");
							mList.add(food_name);
						}
						goodBean.setmList(mList);
						goodFocus.add(goodBean);
					}
					// The followed list gets a fresh adapter over the new goodFocus on every
					// reply.
					MyAdapter myAdapter=new MyAdapter(HomeActivity.this, 0, goodFocus);
					listFocus.setAdapter(myAdapter);
				}
			}else {
				// On failure, the followed-list dialog is still closed before the message is
				// shown.
				if(trxcode.equals("T_GuanzuUserGoods")){
					tipDialog.dismiss();
				}
				ToastUtil.showMessage(jsonObject.getString("resMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			tvAll.setBackgroundResource(R.drawable.main_left_selected);
			tvFocus.setBackgroundResource(R.drawable.main_right_normal);
			listFocus.setVisibility(View.GONE);
			mPluginScrollView.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_focus:
			tvAll.setBackgroundResource(R.drawable.main_left_normal);
			tvFocus.setBackgroundResource(R.drawable.main_right_selected);
			listFocus.setVisibility(View.VISIBLE);
			mPluginScrollView.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			focusData();
			break;
		case R.id.iv_search:
			Intent intent=new Intent();
			intent.setClass(HomeActivity.this, SearchActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for the first 10 goods from followed users and shows a TipDialog. Both reply paths in
	 * onResponse dismiss it, so tipDialog must be set before that reply is handled.
	 */
	private void focusData(){
		try {
			String userId=PreferenceUtils.getString("user_id");
			String token=PreferenceUtils.getString("token");
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("trxcode", "T_GuanzuUserGoods");
			jsonObject.put("user_id", userId);
			jsonObject.put("pageSize", "10");
			jsonObject.put("pageNo", "1");
			jsonObject.put("token", token);
			doPost(jsonObject);
			
			tipDialog = new TipDialog(HomeActivity.this);
			tipDialog.show();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders one good per row from listview_item_home. The tab pages and the followed list both
	 * use it.
	 */
	class MyAdapter extends ArrayAdapter<GoodBean>{
		
		public MyAdapter(Context context, int textViewResourceId,List<GoodBean>objects) {
			super(context, textViewResourceId, objects);
		}
		RequestQueue mQueue;
	    ImageLoader imageLoader;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=View.inflate(getContext(), R.layout.listview_item_home, null);
				holder=new ViewHolder();
				holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
				holder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
				holder.tvItemName=(TextView)convertView.findViewById(R.id.tv_itemname);
				holder.tvDistance=(TextView)convertView.findViewById(R.id.tv_distance);
				holder.tvFocus=(TextView)convertView.findViewById(R.id.tv_focus);
				holder.tvType=(TextView)convertView.findViewById(R.id.tv_type);
				holder.llFocus=(LinearLayout)convertView.findViewById(R.id.ll_focus);
				holder.ivMain=(ImageView)convertView.findViewById(R.id.iv_main);
				holder.ivIcon1=(ImageView)convertView.findViewById(R.id.ni_icon1);
				holder.ivIcon2=(ImageView)convertView.findViewById(R.id.ni_icon2);
				holder.ivIcon3=(ImageView)convertView.findViewById(R.id.ni_icon3);
				holder.ivIcon4=(ImageView)convertView.findViewById(R.id.ni_icon4);
				holder.ivICon=(ImageView)convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			// Avatars are drawn round and cached both in memory and on disk.
			DisplayImageOptions options=new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
			 ImageLoader.getInstance().displayImage(getItem(position).getLogo_image(), holder.ivICon,options);
			
			holder.tvName.setText(getItem(position).getUsername());
			holder.tvItemName.setText(getItem(position).getContent());
			holder.tvType.setText(getItem(position).getTitle());
			// Distance is shown with at most two decimals: for example, "3.14159" becomes "3.14km"
			// and "2.0" becomes "2km". An empty distance makes the view invisible but keeps its
			// space.
			DecimalFormat df=new DecimalFormat("#.##");
			if(!TextUtils.isEmpty(getItem(position).getDistance())){
				String distance=df.format(Double.parseDouble(getItem(position).getDistance()));
				holder.tvDistance.setText(distance+"km");
				holder.tvDistance.setVisibility(View.VISIBLE);
			}else {
				holder.tvDistance.setVisibility(View.INVISIBLE);
			}
			
			// Up to four thumbnails show images 0 to 3. Tapping one shows that image in the large
			// view. The size checks below hide any thumbnail that has no image and show the others
			// again, since a recycled row may have hidden them.
			final ArrayList<String>mList=getItem(position).getmList();
		    int size=mList.size();
		    // The large image starts on the first picture and is removed from the layout when the
		    // good has none.
		    if(size>0){
		    	holder.ivMain.setVisibility(View.VISIBLE);
		    	ImageLoader.getInstance().displayImage(
		    			Config.HOST + "app/"+mList.get(0),holder.ivMain);
		    }else{
		    	holder.ivMain.setVisibility(View.GONE);
		    }
			
			// The type title shows only while the all tab is current. type_id is read at draw
			// time, not when the list was filled.
			if(TextUtils.isEmpty(type_id)){
				holder.tvType.setVisibility(View.VISIBLE);
			}else{
				holder.tvType.setVisibility(View.GONE);
			}
			
			//查看大图
			holder.ivMain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(HomeActivity.this, ImageActivity.class);
					// ImageActivity receives the whole picture list under "url", as the relative
					// paths held in the bean.
					intent.putStringArrayListExtra("url",mList);
					startActivity(intent);
				}
			});
			//点击头像查看他人主页
			holder.ivICon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// getItem(position) is looked up when the avatar is tapped, not when the row
					// is drawn.
					intent.putExtra("id", getItem(position).getUser_id());
					intent.setClass(HomeActivity.this, HPActivity.class);
					startActivity(intent);
				}
			});
			// holder1 is a final copy, so the thumbnail listeners can reach this row's large
			// image.
			final ViewHolder holder1=holder;
			holder.ivIcon1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageLoader.getInstance().displayImage(
		    			Config.HOST + "app/"+mList.get(0),holder1.ivMain);
				}
			});
			holder.ivIcon2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageLoader.getInstance().displayImage(
			    			Config.HOST + "app/"+mList.get(1),holder1.ivMain);
				}
			});
			holder.ivIcon3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageLoader.getInstance().displayImage(
			    			Config.HOST + "app/"+mList.get(2),holder1.ivMain);
				}
			});
			holder.ivIcon4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageLoader.getInstance().displayImage(
			    			Config.HOST + "app/"+mList.get(3),holder1.ivMain);
				}
			});
			
			if(size>0){
				holder.ivIcon1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						Config.HOST + "app/"+mList.get(0),holder.ivIcon1);
		    }else {
		    	holder.ivIcon1.setVisibility(View.GONE);
			}
			if(size>1){
				holder.ivIcon2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						Config.HOST + "app/"+mList.get(1),holder.ivIcon2);
		    }else {
		    	holder.ivIcon2.setVisibility(View.GONE);
			}
			if(size>2){
				holder.ivIcon3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						Config.HOST + "app/"+mList.get(2),holder.ivIcon3);
		    }else {
		    	holder.ivIcon3.setVisibility(View.GONE);
			}
			if(size>3){
				holder.ivIcon4.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						Config.HOST + "app/"+mList.get(3),holder.ivIcon4);
		    }else {
		    	holder.ivIcon4.setVisibility(View.GONE);
			}
			// The follow control is hidden on the user's own goods, which is when a stored user_id
			// equals the poster's.
			String userId=PreferenceUtils.getString("user_id");
			if(!TextUtils.isEmpty(userId)&&userId.equals(getItem(position).getUser_id())){
				holder.llFocus.setVisibility(View.GONE);
			}else{
				holder.llFocus.setVisibility(View.VISIBLE);
			}
			
		    String creattime=getItem(position).getCreate_time14();
		    creattime=LDUtil.rulesDate(creattime);
		    holder.tvTime.setText(creattime);
			
			// Following targets the poster of the good at this position, looked up when the
			// control is tapped.
			holder.llFocus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFocus(getItem(position).getUser_id());
				}
			});
			return convertView;
		}
		
		/**
		 * Holds a row's child views so that recycled rows can skip findViewById.
		 */
		class ViewHolder{
			TextView tvName;
			TextView tvTime;
			TextView tvItemName;
			TextView tvDistance;
			TextView tvFocus;
			TextView tvType;
			ImageView ivMain;
			ImageView ivIcon1;
			ImageView ivIcon2;
			ImageView ivIcon3;
			ImageView ivIcon4;
			ImageView ivICon;
			Button btnShare;
			LinearLayout llFocus;
		}
	}
	
	/**
	 * Opens the detail screen for a tapped followed good, passing the GoodBean at that position in
	 * goodFocus under "bean".
	 */
	class OnItemFocu implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			intent.setClass(HomeActivity.this, GoodDetailActivity.class);
			intent.putExtra("bean", goodFocus.get(position));
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the detail screen for a tapped row of the current tab. Position is reduced by one, so
	 * position 1 maps to the first good, and the list is chosen by type_id, the tab now shown.
	 */
	class OnItemClick implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			intent.setClass(HomeActivity.this, GoodDetailActivity.class);
			if(type_id.equals("")){
				intent.putExtra("bean", goodBeans01.get(position-1));
			}else if(type_id.equals("T1")){
				intent.putExtra("bean", goodBeans02.get(position-1));
			}else if(type_id.equals("T2")){
				intent.putExtra("bean", goodBeans03.get(position-1));
			}else if(type_id.equals("T3")){
				intent.putExtra("bean", goodBeans04.get(position-1));
			}else if(type_id.equals("T4")){
				intent.putExtra("bean", goodBeans05.get(position-1));
			}else if(type_id.equals("T5")){
				intent.putExtra("bean", goodBeans06.get(position-1));
			}
			startActivity(intent);
		}
	}

	@Override
	public void onLoad() {
		isLoadMore=true;
		pageNoToLoad();
		getGoode();
	}

	@Override
	public void onRefresh() {
		LogUtil.e("aaa");
		isLoadMore=false;
		pageNoRefrensh();
		getGoode();
	}
	
	/**
	 * Must run before getGoode, which reads the counter that this raises.
	 */
	private void pageNoToLoad(){
		if(type_id.equals("")){
			pageNo01++;
		}else if(type_id.equals("T1")){
			pageNo02++;
		}else if(type_id.equals("T2")){
			pageNo03++;
		}else if(type_id.equals("T3")){
			pageNo04++;
		}else if(type_id.equals("T4")){
			pageNo05++;
		}else if(type_id.equals("T5")){
			pageNo06++;
		}
	}
	
	/**
	 * This is called when a refresh is requested, so page 1 is fetched; a refresh reply resets its
	 * own tab's counter again. It resets the current tab's counter so the next load-more continues
	 * from page 2.
	 */
	private void pageNoRefrensh(){
		if(type_id.equals("")){
			pageNo01=1;
		}else if(type_id.equals("T1")){
			pageNo02=1;
		}else if(type_id.equals("T2")){
			pageNo03=1;
		}else if(type_id.equals("T3")){
			pageNo04=1;
		}else if(type_id.equals("T4")){
			pageNo05=1;
		}else if(type_id.equals("T5")){
			pageNo06=1;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 carries a new keyword. Every tab's list is emptied and its counter goes
		// back to 1, so later page changes refetch page 1 with the keyword, and isLoadMore false makes
		// each reply replace its tab's list. Only the current tab is requested now.
		if(resultCode==10){
			// Only the result code is checked, not the request code. data must carry a "kw" extra,
			// and its value replaces the previous keyword.
			kw=data.getStringExtra("kw");
			pageNo01=pageNo02=pageNo03=pageNo04=pageNo05=pageNo06=1;
			isLoadMore=false;
			goodBeans01.clear();
			goodBeans02.clear();
			goodBeans03.clear();
			goodBeans04.clear();
			goodBeans05.clear();
			goodBeans06.clear();
			getGoode();
		}
	}
}
