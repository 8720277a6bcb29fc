/*
 * Converts between images and bytes. Base64 text, either bare or as a data URL, is decoded to a
 * Bitmap, and a Bitmap is compressed to full-quality JPEG bytes.
 */
package com.lanraria.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * base64 转图片，可以是纯 base64，也可以是完整的 data:image/...;base64, 地址。
	 * 不是合法的 base64 时与解不出的图片一样返回 null
	 */
	public static Bitmap base64ToBitmap(String base64) {
		if (base64.startsWith("data:")) {
			// Keeps only what follows the first comma, so "data:image/png;base64,XYZ" becomes
			// "XYZ".
			base64 = base64.substring(base64.indexOf(',') + 1);
		}
		byte[] bytes;
		try {
			bytes = Base64.decode(base64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		// Recycling comes after compress, so the pixels are already copied into the stream.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
