/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members
 * this project calls. Nothing is sent to a Weibo app; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
	public String actionUrl;
	public String identify;
	public String title;
	public String description;
	public String defaultText;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		thumbData = toBytes(bitmap);
	}

	static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	public abstract boolean checkArgs();
}
