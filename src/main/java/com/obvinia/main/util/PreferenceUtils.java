/*
 * Reads and writes strings in one private preferences file through the Application instance, so it
 * only works after ECApplication.onCreate has run. Each put commits synchronously before it
 * returns.
 */
package com.obvinia.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvinia.main.ECApplication;

/**
 * 应用的SharedPreferences读写
 */
public class PreferenceUtils {
	private static final String NAME = "obvinia";

	private static SharedPreferences getPreferences() {
		return ECApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未保存时返回""
	 */
	public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
