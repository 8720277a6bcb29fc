/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members
 * this project calls. Nothing is sent to a Weibo app; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	@Override
	public boolean checkArgs() {
		return actionUrl != null && !actionUrl.isEmpty();
	}
}
