/*
 * Lets JavaScript read and write key-value settings through Preferences. get answers the stored
 * string for a key, or the supplied default. The key student_first_start instead reports whether
 * the app's version name differs from the one last recorded, and records the current one when it
 * does. put stores every key of the first argument object as a string. Only get reports argument
 * errors to the caller.
 */
package com.mellatro.student.common.plugin;

import com.mellatro.student.common.util.Preferences;
import com.mellatro.student.module.upgrade.action.VersionManager;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存与获取配置的值 参数1：get 参数2：put
 * 
 */
public class PreferencePlugin extends CordovaPlugin {

	/**
	 * 第一次启动标志
	 */
	private static final String FIRST_LAUCH = "first_lauch";

	@Override
	public boolean execute(String action, JSONArray array, CallbackContext callbackContext) {
		boolean result = true;
		if ("get".equals(action) && cordova != null) {// 取
			if (array == null || array.length() == 0) {
				callbackContext.error("缺少参数");
			} else {
				try {
					JSONObject obj = array.getJSONObject(0);
					String key = obj.optString("key");
					String defaultValue = obj.optString("default");
					if ("student_first_start".equals(key)) {
						VersionManager vm = new VersionManager(cordova.getActivity());
						String currentVersionName = vm.getCurrentVersion().getVersionName();
						String oldVersionName = Preferences.getString("versionName", null);
						// Example: with A recorded and B current, the answer is true and B is
						// recorded, so the next call answers false. A fresh install has no record,
						// and null never matches.
						if (currentVersionName.equals(oldVersionName)) {
							callbackContext.success("false");
						} else {
							callbackContext.success("true");
							Preferences.put("versionName", currentVersionName);
						}
					} else {
						String value = Preferences.getString(key, defaultValue);
						callbackContext.success(value);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error("参数错误");
				}
			}
		} else {
			if ("put".equals(action) && cordova != null) {// 存
				if (array == null || array.length() == 0) {
					// An empty put returns true without calling back.
					return result;
				}
				try {
					JSONObject obj = array.getJSONObject(0);

					Iterator<String> iterator = obj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// optString turns non-string values into text, so 5 is stored as "5".
						String value = obj.optString(key);
						Preferences.put(key, value);
					}
					callbackContext.success();
				} catch (JSONException e) {
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
		return this.execute(action, (JSONArray) null, callbackContext);
	}

}
