/*
 * String access to the private jr_student preferences file through the application context, so
 * callers need no Context.
 */
package com.mellatro.student.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellatro.student.common.app.JingRuiApp;

/**
 * 应用的配置存储
 */
public class Preferences {

	private static final String NAME = "jr_student";

	private static SharedPreferences get() {
		return JingRuiApp.getJRApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		return get().getString(key, defaultValue);
	}

	/**
	 * apply updates memory at once and writes to disk later, so an immediate getString already
	 * sees the value.
	 */
	public static void put(String key, String value) {
		get().edit().putString(key, value).apply();
	}
}
