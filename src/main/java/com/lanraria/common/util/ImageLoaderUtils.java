/*
 * Binds one ImageView to a fixed set of display options. getInstance returns a new wrapper on each
 * call, and load hands the URL, view, options and listener to the shared loader.
 */
package com.lanraria.common.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 通过 Universal Image Loader（由 Application 初始化）把图片加载到 imageView
 */
public class ImageLoaderUtils {

	private ImageView imageView;
	private DisplayImageOptions options;

	private ImageLoaderUtils(ImageView imageView, int defaultImage) {
		this.imageView = imageView;
		// One drawable serves as both the loading image and the failure image; results are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static ImageLoaderUtils getInstance(ImageView imageView, int defaultImage) {
		return new ImageLoaderUtils(imageView, defaultImage);
	}

	public void load(String url, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
}
