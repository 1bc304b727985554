/*
 * Keeps a static handle to the running Application so static helpers can reach a Context, records
 * the activities passed to addActivity and removeActivity, and sets up the image loader with its
 * default configuration when the process starts.
 */
package com.obvinia.main;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口:保存应用实例,记录打开的Activity,初始化图片加载
 */
public class ECApplication extends Application {
	private static ECApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static ECApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This must run before anything calls getInstance, such as the toast and preference
		// helpers, because until then the handle is null.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
