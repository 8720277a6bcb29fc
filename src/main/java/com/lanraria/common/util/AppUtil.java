/*
 * Reports whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means it is not.
 */
package com.lanraria.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/**
	 * 判断应用是否已安装
	 */
	public static boolean checkInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
