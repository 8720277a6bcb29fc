/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members
 * this project calls. Nothing is sent to a Weibo app; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = toBytes(bitmap);
	}

	@Override
	public boolean checkArgs() {
		return imageData != null && imageData.length > 0;
	}
}
