/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members
 * this project calls. Nothing is sent to a Weibo app; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * sendRequest keeps each request whose objects pass checkArgs in SENT, where the one playing Weibo
 * reads it.
 */
public class WeiboShareSDK {
	public static final List<SendMultiMessageToWeiboRequest> SENT = new ArrayList<SendMultiMessageToWeiboRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return appKey != null && !appKey.isEmpty();
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				WeiboMultiMessage m = request.multiMessage;
				if (m == null || (m.textObject == null && m.imageObject == null && m.mediaObject == null)) {
					return false;
				}
				for (BaseMediaObject object : new BaseMediaObject[] { m.textObject, m.imageObject, m.mediaObject }) {
					if (object != null && !object.checkArgs()) {
						return false;
					}
				}
				SENT.add(request);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (!intent.hasExtra(BaseResponse.EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(BaseResponse.EXTRA_ERR_CODE, BaseResponse.ERR_FAIL);
				response.errMsg = intent.getStringExtra(BaseResponse.EXTRA_ERR_MSG);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
