/*
 * Base screen that wraps each subclass layout in a shared frame with a title bar, a back button
 * and an optional right-hand action, and gives subclasses one POST channel to the server. onCreate
 * builds the frame, registers the activity with the application and wires the two title buttons to
 * overridable hooks; subclasses then fill the body with addContentView. doPost sends a JSON object
 * as a form field and routes the reply to onResponse with the sent JSON as tag, while failures end
 * in a toast from onErrorResponse. The back key either closes the screen or, on the tab screen,
 * asks for a second press within five seconds before ending the process.
 */
package com.obvinia.main.common.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvinia.main.ECApplication;
import com.obvinia.main.R;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.LDUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseTitleActivity extends Activity implements
		Response.ErrorListener {
	private FrameLayout flContent, flTitle, flBack;
	private TextView tvTitle, tvMore;
	private LayoutInflater inflater;
	public String SUCCESS = "0000";
	/** One request queue per screen, stopped when the screen is destroyed. */
	protected RequestQueue mQueue;

	/**
	 * Set on the first back press on the tab screen and cleared by a background thread five
	 * seconds later; a second press while it is still set exits.
	 */
	boolean isFirstBack = false;
	long firstBackT = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		// Paired with removeActivity in onDestroy, so the application's list holds only screens
		// that have not been destroyed.
		ECApplication.getInstance().addActivity(this);
		init();
		addLisenter();
	}

	@Override
	protected void onResume() {
		// Forces portrait each time the screen comes back to the foreground.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	private void init() {
		this.flContent = (FrameLayout) findViewById(R.id.fl_content_container);
		this.flTitle = (FrameLayout) findViewById(R.id.fl_title);
		this.tvTitle = (TextView) findViewById(R.id.tv_title);
		this.tvMore = (TextView) findViewById(R.id.tv_more);
		this.flBack = (FrameLayout) findViewById(R.id.fl_back);
		this.inflater = LayoutInflater.from(this);
	}

	private void addLisenter() {
		findViewById(R.id.fl_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hook runs before finish, so a subclass can act while the screen is still
				// alive.
				onBackLisenter();
				BaseTitleActivity.this.finish();
			}
		});
		findViewById(R.id.tv_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDefineLisenter();
			}
		});
	}

	/**
	 * 添加Activity主体布局
	 * 
	 * @param layout
	 */
	public void addContentView(int layout) {
		// Clears any earlier body so repeated calls replace layouts instead of stacking them;
		// inflating with no parent drops the root's layout_ attributes, so the FrameLayout gives
		// the view match_parent both ways.
		flContent.removeAllViews();
		View view = inflater.inflate(layout, null);
		flContent.addView(view);
	}

	/**
	 * 标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/***
	 * 获取标题
	 */
	public String getTitleText() {
		return tvTitle.getText().toString();
	}

	/**
	 * 设置确定布局Text
	 * 
	 * @param more
	 */
	public void setDefineText(String more) {
		tvMore.setVisibility(View.VISIBLE);
		tvMore.setText(more);
	}

	/**
	 * 设置title是否显示
	 * 
	 * @param isVisiable
	 */
	public void setTitleLayoutVisiable(boolean isVisiable) {
		// Only hides; passing true leaves the bar as it is, so a hidden bar is not shown again.
		if (!isVisiable) {
			flTitle.setVisibility(View.GONE);
		}
	}

	public abstract void bindView();

	/**
	 * 确定Lisenter
	 */
	public void onDefineLisenter() {
		return;
	}

	/***
	 * 返回Lisenter
	 */
	public void onBackLisenter() {
		return;
	}

	/***
	 * Post请求
	 * 
	 * @param jnObject
	 */
	public void doPost(JSONObject jnObject) {
		final String json = jnObject.toString();
		// the parameters carry passwords and tokens, so they go in the form body and only the
		// endpoint is logged
		String url = Config.HOST + "liuda/App";
		LogUtil.e("post：" + url);
		// Created lazily on the first post and reused by later posts from this screen.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// Errors go to this activity's onErrorResponse, because the activity itself is passed as
		// the ErrorListener.
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						BaseTitleActivity.this.onResponse(response, json);
					}
				}, BaseTitleActivity.this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map as the POST body, so the server gets a single
				// field, jsonParameters, holding the whole JSON text.
				Map<String, String> map = new HashMap<String, String>();
				map.put("jsonParameters", json);
				return map;
			}
		};

		mQueue.add(stringRequest);
	}

	/**
	 * JSON请求成功
	 * 
	 * @param response
	 * @param tag the request's jsonParameters, so a reply can be told from another of its kind
	 */
	public void onResponse(String response, String tag) {

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.showMessage("服务器请求无响应");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ECApplication.getInstance().removeActivity(this);
		// Stopping the queue halts its cache and network dispatchers, so no further queued
		// requests are sent once the screen is gone.
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first event of a press counts; held-key repeats and other keys go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			LogUtil.e("顶级" + LDUtil.getTopActivity(this));
			// The top activity is compared as a short class name beginning with a dot; on any
			// other screen back just closes this one.
			if (LDUtil.getTopActivity(this).equals(".TabManagerActivity")) {
				// Example: a press at 0 s shows the toast and starts the timer thread; a second
				// press at 3 s finds the flag set and exits, while one at 6 s starts the cycle
				// again.
				if (!isFirstBack) {
					firstBackT = System.currentTimeMillis();
					Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
					isFirstBack = true;
					// 5秒内再次按返回键才退出
					Thread thread = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(5 * 1000);
								isFirstBack = false;
							} catch (InterruptedException e) {
							}
						}
					});
					thread.start();
				} else {
					// finish followed by System.exit ends the whole process, not only this screen.
					finish();
					System.gc(); // 通知JAVA进行垃圾回收，以释放不再使用的对象所占内存空间
					System.exit(0);
					super.onBackPressed();
				}
			} else {
				finish();
			}
			// Returning true consumes the back key, so the platform's default back handling does
			// not also run.
			return true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
