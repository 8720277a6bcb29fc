/*
 * Answers JavaScript questions about the app version and server address. getVersionName,
 * getNewestVersionName and getBaseUrl reply at once with a string from VersionManager, Preferences
 * or UrlConfig. checkUpgrade only starts VersionManager.checkVersion and sends no reply.
 */
package com.mellatro.student.common.plugin;

import android.os.Handler;
import android.os.Looper;

import com.mellatro.student.common.config.UrlConfig;
import com.mellatro.student.common.util.Preferences;
import com.mellatro.student.module.upgrade.action.VersionManager;
import com.mellatro.student.module.upgrade.model.VersionInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class VersionPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		boolean result = true;
		if ("getVersionName".equals(action) && cordova != null) {
			VersionInfo versionInfo = new VersionManager(cordova.getActivity()).getCurrentVersion();
			callbackContext.success(versionInfo.versionName);
		} else if ("checkUpgrade".equals(action) && cordova != null) {
			// Cordova runs execute off the main thread, so the check is posted to the main looper,
			// where UI work is allowed.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					new VersionManager(cordova.getActivity()).checkVersion();
				}
			});
		} else if ("getNewestVersionName".equals(action) && cordova != null) {
			// Empty string when newestVersionName has never been stored.
			String newestVersionName = Preferences.getString("newestVersionName", "");
			callbackContext.success(newestVersionName);
		} else if ("getBaseUrl".equals(action) && cordova != null) {
			String baseUrl = UrlConfig.getBaseApiUrl();
			callbackContext.success(baseUrl);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
		// Null array; none of these actions reads arguments.
		return execute(action, (JSONArray) null, callbackContext);
	}

}
