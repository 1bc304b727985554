/*
 * Shows one item's details: the poster's avatar, name, time, distance and text, a pager of its
 * pictures with a dot indicator, and its comment list. bindView reads the GoodBean passed under
 * "bean" and fills the header and the pager. onResume calls getData to post the comment query, and
 * onResponse turns the reply into CommentBean rows bound through MyAdapter. onClick routes taps to
 * the map, comment, chat and share flows; the share flow opens a popup at the bottom of the
 * screen. The options field and goodBean are shared by bindView, the adapter and the click
 * handlers.
 */
package com.obvinia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.ui.chatting.ChattingActivity;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.LDUtil;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.CommentBean;
import com.obvinia.main.util.bean.GoodBean;
import com.obvinia.main.util.view.ListViewUtils;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.obvinia.main.util.view.viewpager.MyPagerAdapter;
import com.obvinia.main.util.view.viewpager.PageIndicatorView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <Description>点击listview的一项，进入的详情页面<br>
 * <br>
 * 
 * 点击详情页面的聊天图标，查看地图图标，评论图标，点赞，分享图标
 * 
 ***********************************/
public class GoodDetailActivity extends BaseTitleActivity implements View.OnClickListener {
	private ImageView niIcon;// 头像的imageView
	private ListView listView;// listview对象
	/**
	 * Circle-avatar options built in bindView and also used by the comment adapter, so bindView
	 * must run before any comment row is bound.
	 */
	DisplayImageOptions options;// 图片加载参数对象
	/**
	 * Created on the first share tap and reused on later ones.
	 */
	private PopupWindow popupWindow;// 弹出窗口
	/**
	 * Replaced on each successful comment response and held in reversed server order.
	 */
	private List<CommentBean> cBeans;// 评论信息列表
	private GoodBean goodBean;//物品bean对象
	private String goodId;// 物品标识
	private PageIndicatorView pView; // 自定义ViewPager对象
	private ViewPager viewPager; // ViewPager窗口对象
	/**
	 * One ImageView per picture path in goodBean, handed to MyPagerAdapter.
	 */
	private List<View> vList;// ViewPager页卡列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_gooddetail); // 设置contentView的资源内容
		bindView(); // 控件初始化等
	}

	@Override
	public void bindView() {
		setTitle("详情");
		// The caller must have put the bean under "bean"; everything below reads from it,
		// including goodId, which getData sends.
		goodBean = (GoodBean) getIntent().getSerializableExtra("bean");
		LogUtil.e("id" + goodBean.getContent());
		goodId = goodBean.getGoods_id();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();// 设置缓存到内存和磁盘
		niIcon = (ImageView) findViewById(R.id.ni_icon);
		LogUtil.e("logo:" + goodBean.getLogo_image());
		// The header avatar uses logo_image as given, whereas the pictures and the comment avatars
		// are prefixed with Config.HOST and "app/".
		ImageLoader.getInstance().displayImage(goodBean.getLogo_image(), niIcon, options);// 显示头像
		TextView tvDistance = (TextView) findViewById(R.id.tv_distance);
		// "#.##" keeps at most two decimals and drops trailing zeros; for example "3.14159" shows
		// as 3.14km and "2.0" as 2km.
		DecimalFormat df = new DecimalFormat("#.##");//转换公里数
		if (!TextUtils.isEmpty(goodBean.getDistance())) {
			String distance = df.format(Double.parseDouble(goodBean.getDistance()));
			tvDistance.setText(distance + "km");//获取距离信息
			tvDistance.setOnClickListener(this);
		} else {
			// INVISIBLE keeps the view's space, and since no click listener is set, the map screen
			// cannot be opened from here.
			tvDistance.setVisibility(View.INVISIBLE);
		}
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		String creattime = goodBean.getCreate_time14();
		tvTime.setText(LDUtil.rulesDate(creattime)); //转换时间格式
		TextView tvUserName = (TextView) findViewById(R.id.tv_name);
		tvUserName.setText(goodBean.getUsername());
		TextView tvName = (TextView) findViewById(R.id.tv_itemname);
		tvName.setText(goodBean.getContent());
		findViewById(R.id.fl_comments).setOnClickListener(this);
		findViewById(R.id.fl_praise).setOnClickListener(this);
		findViewById(R.id.fl_chat).setOnClickListener(this);
		findViewById(R.id.fl_share).setOnClickListener(this);

		// 获得窗口的高度,动态改变ViewPager的高度
		int height = LDUtil.getWindowHeight(this);
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		RelativeLayout relative = (RelativeLayout) findViewById(R.id.rl_pager);
		// The cast requires rl_pager's parent to be a LinearLayout; the container is set to half
		// the window height, e.g. 960 for a window 1920 high.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) relative.getLayoutParams();
		linearParams.height = height / 2;
		relative.setLayoutParams(linearParams);
		
		pView = (PageIndicatorView) findViewById(R.id.dot_view);
		vList = new ArrayList<View>();
		// Each picture path is loaded from a full URL made of Config.HOST, "app/" and the path.
		int size = goodBean.getmList().size();// 图片的数量
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				ImageView niView = new ImageView(this);
				ImageLoader.getInstance().displayImage(
						Config.HOST + "app/" + goodBean.getmList().get(i), niView);
				niView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Every picture opens ImageActivity with the whole URL list rather than the tapped
				// index.
				niView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// 放大图片
						Intent intent = new Intent();
						intent.setClass(GoodDetailActivity.this, ImageActivity.class);
						intent.putStringArrayListExtra("url", goodBean.getmList());
						startActivity(intent);
					}});
				vList.add(niView);
			}
			// The indicator gets one dot per page and starts on page 0, matching the pager's first
			// page; PageChangeListener keeps them in step.
			pView.setTotalPage(vList.size());
			pView.setCurrentPage(0);
			MyPagerAdapter adapter = new MyPagerAdapter(vList);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new PageChangeListener());
		} else {
			RelativeLayout rlPager = (RelativeLayout) findViewById(R.id.rl_pager);
			// With no pictures the whole pager area leaves the layout, and the pager and indicator
			// are never set up.
			rlPager.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.listview); // 评论的listView列表
		String token = PreferenceUtils.getString("token");// 登录用户的token
		// Without a token the login screen is started, but this activity is not finished and stays
		// beneath it.
		if (TextUtils.isEmpty(token)) {
			// 如果未登录，跳转到登录界面
			Intent intent = new Intent();
			intent.setClass(this, LSJLoginActivity.class);
			startActivity(intent);
		}
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕尺寸
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in bindView reloads the comments each time the screen returns
		// to the foreground, such as after CommentsActivity closes.
		getData();
	}

	// 获取评论
	private void getData() {
		try {
			// 发送请求
			JSONObject jsonObject = new JSONObject();
			// Only the goods_id is sent with this transaction code; no token is included.
			jsonObject.put("trxcode", "T_GoodsComment");
			jsonObject.put("goods_id", goodId); // 物品标识码
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_distance:
			// 跳转到地图界面
			Intent intent = new Intent();
			intent.setClass(this, LocationActivity.class);
			// The map screen receives the item's stored place coordinates under the keys latitude
			// and longitude.
			intent.putExtra("latitude", goodBean.getPlace_latitude());// 纬度
			intent.putExtra("longitude", goodBean.getPlace_longitude());// 经度
			startActivity(intent);
			break;
		case R.id.fl_comments:
			// 跳转到评论界面
			Intent intent2 = new Intent();
			intent2.setClass(this, CommentsActivity.class);
			intent2.putExtra("goodId", goodId);
			startActivity(intent2);
			break;
		case R.id.fl_chat:
			LogUtil.e("Contactid:"+goodBean.getContactid());
			LogUtil.e("CONTACT_USER:"+goodBean.getUsername());
			LogUtil.e("getUser_id:"+goodBean.getUser_id());
			// 跳转到聊天界面
			PreferenceUtils.putString("friend_img", goodBean.getLogo_image());
			Intent intent3 = new Intent(this,ChattingActivity.class);
			intent3.putExtra("recipients", goodBean.getContactid());
			intent3.putExtra("contact_user", goodBean.getUsername());
			intent3.putExtra("isCheck", true);
			intent3.putExtra("userId", goodBean.getUser_id());
			startActivity(intent3);
			break;
		case R.id.fl_share:
			// 分享出去
			showPopupWindow();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			// Only "0000" leads to parsing; any other code shows resMessage as a toast and keeps
			// the current comment list.
			if (resCode.equals("0000")) {
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");// 解析评论信息
				cBeans = new ArrayList<CommentBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					// 设置评论的信息
					CommentBean cBean = new CommentBean();
					String message = json.getString("message");
					cBean.setMessage(message);
					String user_id = json.getString("user_id");
					cBean.setUser_id(user_id);
					String time14 = json.getString("time14");
					cBean.setTime14(time14);
					String goods_id = json.getString("goods_id");
					cBean.setGoods_id(goods_id);
					String name = json.getString("name");
					cBean.setName(name);
					String logo_image = json.getString("logo_image");
					cBean.setLogo_image(logo_image);
					// 添加到list中
					cBeans.add(cBean);
				}
				// 反转List
				Collections.reverse(cBeans);
				// 创建listView适配器
				MyAdapter myAdapter = new MyAdapter(this, 0, cBeans);
				// The adapter is set before the height helper runs, so the helper works on the
				// newly bound rows.
				listView.setAdapter(myAdapter);
				// 重新计算ListView的高度值
				ListViewUtils.setListViewHeightBasedOnChildren(listView);
			} else {
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.showMessage(resMessage);
			}
		} catch (JSONException e) {
			// A missing key in any comment aborts the whole parse, and the previous adapter stays
			// in place.
			e.printStackTrace();
		}
	}

	// showPopupWindow的初始化方法
	private void showPopupWindow() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pop_release, null);
		FrameLayout flFirend = (FrameLayout) view.findViewById(R.id.fl_friend);
		FrameLayout flSina = (FrameLayout) view.findViewById(R.id.fl_sina);
		FrameLayout flSpace = (FrameLayout) view.findViewById(R.id.fl_space);
		// Each of the three share targets closes the popup and then shows the same toast.
		flFirend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				ToastUtil.showMessage("等待开发");
			}
		});
		flSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				ToastUtil.showMessage("等待开发");
			}
		});
		flSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				ToastUtil.showMessage("等待开发");
			}
		});

		// The window and its settings are built only once; later calls reuse the same instance.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(null);
			// Focusable and touchable, so the popup receives the taps on its share options.
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setContentView(view);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// setHeight takes pixels, so 200 is not scaled for screen density.
			popupWindow.setHeight(200);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		// listView only supplies the window to attach to; the popup is placed at the bottom of the
		// screen with no offset.
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	// 定义内部类适配器
	class MyAdapter extends ArrayAdapter<CommentBean> {

		/**
		 * 0 is passed as the resource id because getView inflates listview_item_comment itself.
		 */
		public MyAdapter(Context context, int textViewResourceId,
				List<CommentBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated and its child views are looked up once into the holder;
				// recycled rows take the holder back from the tag.
				convertView = View.inflate(getContext(),R.layout.listview_item_comment, null);
				holder = new ViewHolder();
				holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_usename);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.niView = (ImageView) convertView.findViewById(R.id.ni_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvUserName.setText(getItem(position).getName());
			holder.tvMessage.setText(getItem(position).getMessage());
			String creattime = getItem(position).getTime14();
			holder.tvTime.setText(LDUtil.rulesDate(creattime));
			// Comment avatars use the outer options field, so they get the same circle display and
			// caching as the header avatar.
			ImageLoader.getInstance().displayImage(
					Config.HOST + "app/" + getItem(position).getLogo_image(),
					holder.niView, options);
			return convertView;
		}

		class ViewHolder {
			TextView tvUserName;// 第一个textView，名字
			TextView tvMessage;// 第二个textView，评论信息
			TextView tvTime;// 时间
			ImageView niView;
		}
	}
	/***********
	 * <Description>
	 * 自定义ViewPager滑动监听器<br>
	 * <br>
	 *****/
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {//设置标识圆圈的显示
			// Keeps the dot indicator on the same index as the selected picture page.
			pView.setCurrentPage(position);
		}
		
	}
}
