/*
 * Receives the Weibo client's share result. Both onCreate and onNewIntent hand the current intent
 * to the SDK, which calls onResponse to show the outcome in a toast and finish.
 */
package com.lanraria.share.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 接收微博的分享结果，提示用户后关闭
 */
public class SinaShareActivity extends Activity implements IWeiboHandler.Response {

	private IWeiboShareAPI weiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app key comes from the launching intent's appKey extra, and the app is registered
		// before the first response is handled.
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getIntent().getStringExtra("appKey"));
		weiboShareAPI.registerApp();
		weiboShareAPI.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when an existing instance receives the result.
		setIntent(intent);
		weiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse response) {
		switch (response.errCode) {
		case BaseResponse.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case BaseResponse.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "分享失败 " + response.errMsg, Toast.LENGTH_SHORT).show();
			break;
		}
		// Finishes after every outcome, including unknown codes from the default branch.
		finish();
	}
}
