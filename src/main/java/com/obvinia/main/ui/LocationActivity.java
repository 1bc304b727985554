/*
 * Shows the latitude and longitude strings passed in the launching intent as two lines of text in
 * the view with id map.
 */
package com.obvinia.main.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;

/**
 * 物品位置
 * (替代:地图不重建,以文字显示物品的经纬度)
 */
public class LocationActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_location_map);
		bindView();
	}

	@Override
	public void bindView() {
		setTitle("位置");
		// If an extra is absent it is null, and string concatenation then shows "null" for that
		// value.
		String latitude = getIntent().getStringExtra("latitude");// 纬度
		String longitude = getIntent().getStringExtra("longitude");// 经度
		TextView tvMap = (TextView) findViewById(R.id.map);
		tvMap.setText("纬度:" + latitude + "\n经度:" + longitude);
	}
}
