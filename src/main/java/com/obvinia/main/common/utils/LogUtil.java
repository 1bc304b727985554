/*
 * Writes error-level log lines under one fixed tag, and only when the build's DEBUG flag is set.
 */
package com.obvinia.main.common.utils;

import android.util.Log;

import com.obvinia.main.BuildConfig;

/**
 * 日志,只在调试版输出
 */
public class LogUtil {
	private static final String TAG = "obvinia";

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
