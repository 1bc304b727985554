/*
 * Shows short toasts from either a text or a string resource id, using the Application instance as
 * the Context so callers need none of their own.
 */
package com.obvinia.main.common.utils;

import android.widget.Toast;

import com.obvinia.main.ECApplication;

/**
 * 提示信息
 */
public class ToastUtil {

	public static void showMessage(String msg) {
		Toast.makeText(ECApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(int resId) {
		Toast.makeText(ECApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
