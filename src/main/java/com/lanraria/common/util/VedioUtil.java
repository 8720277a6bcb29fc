/*
 * Makes a MINI_KIND video thumbnail with ThumbnailUtils, and writes bitmaps to a path as
 * full-quality JPEG.
 */
package com.lanraria.common.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VedioUtil {

	/**
	 * 取视频的一帧作为缩略图
	 */
	public static Bitmap getVideoThumbnail(String path) {
		// Returns null when no frame can be taken, and saveBitmapWithName then skips the write.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 把图片以 JPEG 存到 path，bitmap 为空时不写
	 */
	public static void saveBitmapWithName(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		// Creates any missing parent directories first; an existing file at path is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
