/*
 * Dialog shell that puts a title and a swappable content area in a window 80% of the screen wide,
 * dimmed behind at 0.4 and dismissed by a touch outside. The constructor builds the layout and
 * binds the views before a subclass constructor runs, so subclasses can call addContentView and
 * setTitle right away.
 */
package com.obvinia.main.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvinia.main.R;

public class BaseTitleDialog extends Dialog {
	private TextView tvTitle;
	private FrameLayout flContent;

	public BaseTitleDialog(Context context) {
		super(context);
		getContext().setTheme(android.R.style.Theme_InputMethod);
		setContentView(R.layout.dialog_base);
		bindView();
		Window window = getWindow();
		WindowManager.LayoutParams mParams = window.getAttributes();
		// Assigning the flags replaces any the window had, leaving only the dim flag.
		mParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		mParams.dimAmount = 0.4f;
		int sreemwidth = window.getWindowManager().getDefaultDisplay()
				.getWidth();
		// Example: a 1080 px wide display gives a dialog 864 px wide.
		int dislogwidth = (int) (sreemwidth * 0.8);
		window.setLayout(dislogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(true);

	}

	private void bindView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		flContent = (FrameLayout) findViewById(R.id.fl_content);
	}

	public void addContentView(int content) {
		// Each call replaces the previous content, so the area holds one view at a time.
		flContent.removeAllViews();
		View view = View.inflate(getContext(), content, null);
		flContent.addView(view);
	}

	public void addContentView(View view) {
		flContent.removeAllViews();
		flContent.addView(view);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}
}
