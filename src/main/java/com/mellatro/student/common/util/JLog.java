/*
 * Wraps Log.d and Log.e behind the same debug flag, so error messages are suppressed outside debug
 * builds as well.
 */
package com.mellatro.student.common.util;

import android.util.Log;

import com.mellatro.student.common.config.BuildConfig;

/**
 * 只在 BuildConfig.DEBUG 时输出日志
 */
public class JLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
