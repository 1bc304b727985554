package com.obvinia.main.util.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinia.main.util.bean.TypeBean;

import java.util.List;

/**
 * 类型标签栏：每个类型一个按钮，点击切换ViewPager对应的页
 */
public class PluginScrollView extends HorizontalScrollView {
	private LinearLayout llButtons;
	private ViewPager viewPager;

	public PluginScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		llButtons = new LinearLayout(context);
		addView(llButtons);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * 按类型名称生成按钮
	 */
	public void setTypeList(List<TypeBean> list) {
		llButtons.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < list.size(); i++) {
			TextView button = new TextView(getContext());
			button.setText(list.get(i).getName());
			button.setGravity(Gravity.CENTER);
			button.setPadding((int) (15 * density), (int) (10 * density), (int) (15 * density), (int) (10 * density));
			final int position = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			llButtons.addView(button);
		}
		buttonSelected(viewPager.getCurrentItem());
	}

	/**
	 * 标记选中的按钮
	 */
	public void buttonSelected(int position) {
		for (int i = 0; i < llButtons.getChildCount(); i++) {
			TextView button = (TextView) llButtons.getChildAt(i);
			if (i == position) {
				button.setTextColor(Color.parseColor("#2E8B57"));
				button.setSelected(true);
				smoothScrollTo(button.getLeft(), 0);
			} else {
				button.setTextColor(Color.parseColor("#666666"));
				button.setSelected(false);
			}
		}
	}
}
