/*
 * Reads the active NetworkInfo from ConnectivityManager; a network that exists but is not yet
 * connected counts as none.
 */
package com.lanraria.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * @return 0 没有网络, 1 WIFI, 2 其他网络
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Mobile and every other non-Wi-Fi type share the value 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
