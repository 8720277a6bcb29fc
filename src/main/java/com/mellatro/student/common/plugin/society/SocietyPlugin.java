/*
 * Cordova plugin for two actions. share parses the first argument into a ShareMessage and shows
 * ShareManager's panel on the UI thread. authWeiXin stores the callback, subscribes to EventBus,
 * posts a WXAuthEvent with the token and opens WXEntryActivity. The WXAuthCallbackEvent that comes
 * back later settles the stored callback.
 */
package com.mellatro.student.common.plugin.society;

import android.content.Intent;

import com.google.gson.Gson;
import com.lanraria.share.action.ShareManager;
import com.lanraria.share.model.ShareMessage;
import com.mellatro.student.wxapi.WXEntryActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 社会化插件 参数1：share 分享消息 参数2：authWeiXin 绑定微信
 */
public class SocietyPlugin extends CordovaPlugin {

	private CallbackContext authCallbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if ("share".equals(action)) {
			final ShareMessage message = new Gson().fromJson(args.getJSONObject(0).toString(), ShareMessage.class);
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new ShareManager(cordova.getActivity(), new ShareConfig()).share(message);
				}
			});
			// Success only reports that the panel was requested, not that sharing happened.
			callbackContext.success();
		} else if ("authWeiXin".equals(action)) {
			authCallbackContext = callbackContext;
			EventBus.getDefault().removeStickyEvent(WXAuthCallbackEvent.class);
			// Guarded because EventBus rejects a second registration of the same subscriber, and
			// authWeiXin can run more than once.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			// Posted as sticky, so a subscriber that registers after this post still receives it.
			EventBus.getDefault().postSticky(new WXAuthEvent("authWeiXin", args.getJSONObject(0).optString("token")));
			cordova.getActivity().startActivity(new Intent(cordova.getActivity(), WXEntryActivity.class));
		} else {
			return false;
		}
		return true;
	}

	public void onEventMainThread(WXAuthCallbackEvent e) throws JSONException {
		EventBus.getDefault().removeStickyEvent(WXAuthCallbackEvent.class);
		if (authCallbackContext == null) {
			return;
		}
		if (e.getCode() == 100) {
			authCallbackContext.success();
		} else {
			authCallbackContext.error(new JSONObject().put("code", e.getCode()).put("msg", e.getMsg()));
		}
		// Cleared, so a later event that has no pending request is ignored.
		authCallbackContext = null;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
	}
}
