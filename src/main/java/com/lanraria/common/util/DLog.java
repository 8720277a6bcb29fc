/*
 * Passes debug messages straight to Log.d in every build.
 */
package com.lanraria.common.util;

import android.util.Log;

public class DLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
