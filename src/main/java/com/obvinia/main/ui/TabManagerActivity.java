/*
 * Hosts five bottom tabs in a TabHost. Four tabs are backed by activities, and the message tab
 * shows ContactListFragment inside the contact_container view. Each child of the custom tab bar
 * switches to the tab with the same index, and every tab change recolours the bar so the current
 * entry stands out. Before the tabs are built, it stores the device's most recent known location
 * in preferences.
 */
package com.obvinia.main.ui;

import android.Manifest;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.util.Constant;
import com.obvinia.main.util.PreferenceUtils;

/**
 * 底部标签页：首页、公园、发布、消息、我的
 */
public class TabManagerActivity extends TabActivity {
	/**
	 * Static and set in onCreate, so they are null until this activity has been created.
	 */
	public static TabHost tabHost;
	/** 底部标签栏 */
	public static LinearLayout llTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		saveLocation();
		tabHost = getTabHost();
		llTab = (LinearLayout) findViewById(R.id.tabs_view);
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("首页")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("park").setIndicator("公园")
				.setContent(new Intent(this, ParkActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("release").setIndicator("发布")
				.setContent(new Intent(this, TypeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("消息")
				.setContent(R.id.contact_container));
		tabHost.addTab(tabHost.newTabSpec("my").setIndicator("我的")
				.setContent(new Intent(this, MyActivity.class)));
		// The message tab's content is a view id rather than an intent, so its fragment has to be
		// added to that container here.
		getFragmentManager().beginTransaction()
				.add(R.id.contact_container, new ContactListFragment()).commit();
		// Relies on the bar's children being in the same order as the tabs were added, since child
		// i selects tab i.
		for (int i = 0; i < llTab.getChildCount(); i++) {
			final int index = i;
			llTab.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tabHost.setCurrentTab(index);
				}
			});
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				markTab();
			}
		});
		// The first tab was already current before the change listener was set, so it is coloured
		// here directly.
		markTab();
	}

	/**
	 * 标签栏中当前标签高亮
	 */
	private void markTab() {
		for (int i = 0; i < llTab.getChildCount(); i++) {
			TextView tvTab = (TextView) llTab.getChildAt(i);
			tvTab.setTextColor(i == tabHost.getCurrentTab() ? Color.parseColor("#2E8B57") : Color.parseColor("#666666"));
		}
	}

	/**
	 * 有定位权限时保存设备最近一次的位置
	 */
	private void saveLocation() {
		// Returns early only when both fine and coarse location are denied; either permission is
		// enough to continue.
		if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
				&& checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// Only enabled providers are asked, and the fix with the latest timestamp wins; for
		// example, a network fix newer than a GPS fix is kept.
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		// If no provider has a cached fix, any coordinates saved earlier are left as they were.
		if (location != null) {
			PreferenceUtils.putString(Constant.LATITUDE, String.valueOf(location.getLatitude()));
			PreferenceUtils.putString(Constant.LONGITUDE, String.valueOf(location.getLongitude()));
		}
	}
}
