/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members
 * this project calls. Nothing is sent to a Weibo app; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
