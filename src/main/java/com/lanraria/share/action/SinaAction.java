package com.lanraria.share.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanraria.common.util.BitmapUtil;
import com.lanraria.common.util.DLog;
import com.lanraria.common.util.GUtil;
import com.lanraria.common.util.ImageLoaderUtils;
import com.lanraria.share.model.ShareMessage;
import com.lanraria.share.view.SinaShareActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.lang.ref.WeakReference;

public class SinaAction implements ShareAction {
	/**
	 * Held weakly so this action does not keep the activity alive; every toast, view and send
	 * reads it through get().
	 */
	private WeakReference<Activity> ctx;

	private IWeiboShareAPI mWeiboShareAPI;
	private String appKey;

	/**
	 * Enables SDK logging, then creates and registers the Weibo API with the configured key; every
	 * send method relies on this instance.
	 */
	public SinaAction(Activity context, Config config) {
		LogUtil.sIsLogEnable = true;
		this.ctx = new WeakReference<Activity>(context);
		this.appKey = config.SINA_APP_KEY;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, appKey);
		mWeiboShareAPI.registerApp();
	}

	@Override
	public void share(final ShareMessage shareEntity) {
		// SinaShareActivity is started with the app key before the message is built, so that
		// activity is opening while the request is sent.
		Intent intent = new Intent(ctx.get(), SinaShareActivity.class);
		intent.putExtra("appKey", appKey);
		ctx.get().startActivity(intent);
		// Cases 0 to 4 match the types that isSupportMessage accepts; any other type falls to
		// default and nothing is shared.
		switch (shareEntity.getType()) {
		case 0:
			shareText(shareEntity);
			break;
		case 1: {
			Bitmap bitmap = null;
			String image = shareEntity.getImage();
			if (GUtil.isEmpty(image)) {
				Toast.makeText(ctx.get(), "没有图片", Toast.LENGTH_SHORT).show();
			} else {
				if (image.startsWith("file://")) {
					bitmap = BitmapFactory.decodeFile(image.substring("file://".length()));
				} else if (image.startsWith("data:image/")) {
					// For a data URI such as "data:image/png;base64,AAAA", the payload starts
					// right after ";base64,".
					int index = image.indexOf(";base64,");
					String data = image.substring(index + ";base64,".length());
					bitmap = BitmapUtil.base64ToBitmap(data);
				} else if (image.startsWith("http")) {
					shareImageByUrl(shareEntity);
					// This break leaves the whole switch; shareImageByUrl finishes the share later
					// from its loader callback.
					break;
				}
				// A file that is missing or undecodable, bad base64 or an unknown prefix gives no
				// bitmap: a toast is shown and nothing is shared.
				if (bitmap == null) {
					Toast.makeText(ctx.get(), "获取图片失败", Toast.LENGTH_SHORT).show();
					break;
				}
				shareBitmap(bitmap, shareEntity);
			}
		}

			break;
		case 2:
			// For types 2 to 4, a failed thumbnail load still shares the item, just without an
			// image. An empty image string reaches onSucess with null and gives the same result.
			convertImage2Bitmap(shareEntity.getImage(), new OnBitmapLoadListener() {

				@Override
				public void onSucess(Bitmap bitmap) {
					shareWeb(bitmap, shareEntity);
				}

				@Override
				public void onFail() {
					shareWeb(null, shareEntity);
				}
			});
			break;
		case 3:
			convertImage2Bitmap(shareEntity.getImage(), new OnBitmapLoadListener() {

				@Override
				public void onSucess(Bitmap bitmap) {
					shareVideo(bitmap, shareEntity);
				}

				@Override
				public void onFail() {
					shareVideo(null, shareEntity);
				}
			});
			break;
		case 4:
			convertImage2Bitmap(shareEntity.getImage(), new OnBitmapLoadListener() {

				@Override
				public void onSucess(Bitmap bitmap) {
					shareMusic(bitmap, shareEntity);
				}

				@Override
				public void onFail() {
					shareMusic(null, shareEntity);
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * Sends a text-only message. Its title and actionUrl are set on the TextObject after
	 * getTextObject has built the "#title# description" body.
	 */
	public void shareText(ShareMessage entity) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		TextObject text = getTextObject(entity.getDescription(), entity.getTitle());

		text.title = entity.getTitle();
		text.actionUrl = entity.getUrl();
		weiboMessage.textObject = text;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The transaction id is the current time in milliseconds, as a string.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		boolean request_sucess = mWeiboShareAPI.sendRequest(ctx.get(), request);
		DLog.d("px", "send_text-->" + request_sucess);
	}

	public void shareBitmap(Bitmap bitmap, ShareMessage entity) {
		// The image is scaled so neither side exceeds 500 px before it goes into the ImageObject.
		Bitmap thumbBmp = scaleWBThump(bitmap, 500f);
		ImageObject imageObject = new ImageObject();
		imageObject.title = entity.getTitle();
		imageObject.identify = Utility.generateGUID();
		imageObject.description = entity.getDescription();

		imageObject.setImageObject(thumbBmp);
		imageObject.actionUrl = entity.getUrl();
		// If checkArgs rejects the object, a toast is shown and nothing is sent.
		if (!imageObject.checkArgs()) {
			Toast.makeText(ctx.get(), "分享的消息不符合新浪要求", Toast.LENGTH_SHORT).show();
		} else {
			WeiboMultiMessage msg = new WeiboMultiMessage();
			msg.imageObject = imageObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = msg;
			// A text part is added only when there is a description, so an image with no
			// description is sent with no text.
			if (!GUtil.isEmpty(entity.getDescription())) {
				msg.textObject = getTextObject(entity.getDescription(), entity.getTitle());
			}
			boolean sucess = mWeiboShareAPI.sendRequest(ctx.get(), request);
			DLog.d("px", "send_img-->" + sucess);
			// After a successful send the caller's bitmap is recycled, so it must not be drawn or
			// reused afterwards.
			if (sucess) {
				bitmap.recycle();
			}
		}

	}

	/**
	 * Loads the http image into a throwaway ImageView through the image loader; on success the
	 * share goes on in shareBitmap, and on failure only a toast is shown.
	 */
	public void shareImageByUrl(final ShareMessage entity) {
		ImageView imageView = new ImageView(ctx.get());
		ImageLoaderUtils.getInstance(imageView, 0).load(entity.getImage(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				shareBitmap(loadedImage, entity);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(ctx.get(), "获取图片失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shares a link card. The thumbnail goes through the one-argument scaleWBThump, so it is
	 * capped at 100 px per side. A separate image part is capped at 500 px.
	 */
	public void shareWeb(Bitmap bitmap, ShareMessage entity) {
		WebpageObject web = new WebpageObject();
		web.actionUrl = entity.getUrl();
		web.identify = Utility.generateGUID();
		web.description = entity.getDescription();
		// The web card always carries this fixed default text, whatever the message holds.
		web.defaultText = "示例学堂";
		// The title is wrapped in '#', so a title of "News" becomes "#News#".
		web.title = "#" + entity.getTitle() + "#";

		if (bitmap != null) {
			web.setThumbImage(scaleWBThump(bitmap));
		}

		if (!web.checkArgs()) {
			Toast.makeText(ctx.get(), "分享的消息不符合新浪要求", Toast.LENGTH_SHORT).show();
		} else {
			WeiboMultiMessage msg = new WeiboMultiMessage();
			msg.mediaObject = web;
			if (!GUtil.isEmpty(entity.getDescription())) {
				msg.textObject = getTextObject(entity.getDescription(), entity.getTitle());
			}
			if (bitmap != null) {
				DLog.d("px_Weibo", "thumb length " + bitmap.getByteCount());
				msg.imageObject = getImageObject(bitmap);
			}
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = msg;
			boolean sucess = mWeiboShareAPI.sendRequest(ctx.get(), request);
			DLog.d("px", "send_web-->" + sucess);
			if (sucess && bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Same flow as shareWeb, but the thumbnail is set unscaled; only the separate image part is
	 * capped at 500 px.
	 */
	public void shareVideo(Bitmap bitmap, ShareMessage entity) {
		VideoObject video = new VideoObject();
		video.dataUrl = entity.getVideoUrl();
		video.actionUrl = entity.getUrl();
		video.description = entity.getDescription();
		video.defaultText = video.description;
		video.title = "#" + entity.getTitle() + "#";
		if (bitmap != null) {
			video.setThumbImage(bitmap);
		}
		if (!video.checkArgs()) {
			Toast.makeText(ctx.get(), "分享的消息不符合新浪要求", Toast.LENGTH_SHORT).show();
		} else {
			WeiboMultiMessage msg = new WeiboMultiMessage();
			msg.mediaObject = video;
			if (!GUtil.isEmpty(entity.getDescription())) {
				msg.textObject = getTextObject(entity.getDescription(), entity.getTitle());
			}
			if (bitmap != null) {
				DLog.d("px_Weibo", "thumb length " + bitmap.getByteCount());
				msg.imageObject = getImageObject(bitmap);
			}
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = msg;
			boolean request_sucess = mWeiboShareAPI.sendRequest(ctx.get(), request);
			DLog.d("px", "shareVideo-->" + request_sucess);
			if (request_sucess && bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Music version of shareVideo: dataUrl comes from the music URL, and the thumbnail and image
	 * part are handled the same way.
	 */
	public void shareMusic(Bitmap bitmap, ShareMessage entity) {
		MusicObject music = new MusicObject();
		music.dataUrl = entity.getMusicUrl();
		music.actionUrl = entity.getUrl();
		music.description = entity.getDescription();
		music.defaultText = music.description;
		music.title = "#" + entity.getTitle() + "#";
		if (bitmap != null) {
			music.setThumbImage(bitmap);
		}
		if (!music.checkArgs()) {
			Toast.makeText(ctx.get(), "分享的消息不符合新浪要求", Toast.LENGTH_SHORT).show();
		} else {
			WeiboMultiMessage msg = new WeiboMultiMessage();
			msg.mediaObject = music;
			if (!GUtil.isEmpty(entity.getDescription())) {
				msg.textObject = getTextObject(entity.getDescription(), entity.getTitle());
			}
			if (bitmap != null) {
				msg.imageObject = getImageObject(bitmap);
			}
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = msg;
			boolean request_sucess = mWeiboShareAPI.sendRequest(ctx.get(), request);
			DLog.d("px", "shareMusic-->" + request_sucess);
			if (request_sucess && bitmap != null) {
				bitmap.recycle();
			}

		}
	}

	@Override
	public boolean isSupportMessage(ShareMessage msg) {
		switch (msg.getType()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return true;
		default:
			return false;
		}

	}

	/**
	 * Callback for convertImage2Bitmap. For the empty, data URI, file and raw base64 cases it is
	 * called synchronously; for http it is called from the loader.
	 */
	interface OnBitmapLoadListener {
		public void onSucess(Bitmap bitmap);

		public void onFail();
	}

	// Accepts a data URI, a file:// path, an http(s) URL or raw base64 and hands the decoded bitmap to the listener
	private void convertImage2Bitmap(String thump, final OnBitmapLoadListener listener) {
		if (GUtil.isEmpty(thump)) {
			// An empty source counts as success with a null bitmap, so the caller shares without a
			// thumbnail rather than failing.
			listener.onSucess(null);
		} else if (thump.startsWith("data:image/")) {
			int index = thump.indexOf(";base64,");
			String data = thump.substring(index + ";base64,".length());
			// A decode exception goes to onFail, as for raw base64 below.
			byte[] bytes;
			try {
				bytes = Base64.decode(data, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				listener.onFail();
				return;
			}
			// Bytes that are valid base64 but not an image decode to null, and that null still
			// goes to onSucess.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

			listener.onSucess(bitmap);
		} else if (thump.startsWith("file://")) {
			String pathName = thump.substring("file://".length());
			DLog.d("px", "pathName-->" + pathName);
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			// A missing or unreadable file also yields null through onSucess, not onFail.
			listener.onSucess(bitmap);
		} else if (thump.startsWith("http")) {
			ImageView imageView = new ImageView(ctx.get());
			ImageLoaderUtils.getInstance(imageView, 0).load(thump, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					listener.onSucess(loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(ctx.get(), "获取缩略图失败", Toast.LENGTH_SHORT).show();
					listener.onFail();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

			});
		} else {
			// Any string that matches none of the prefixes is treated as raw base64. A decode
			// error or any other exception goes to onFail.
			try {
				byte[] decode = Base64.decode(thump, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				listener.onSucess(bitmap);
			} catch (Exception e) {
				DLog.d("px", e.toString());
				listener.onFail();
			}
		}
	}

	/**
	 * Thumbnail size used for web cards: at most 100 px per side.
	 */
	private Bitmap scaleWBThump(Bitmap bitmap) {
		return scaleWBThump(bitmap, 100f);
	}

	// Scales the bitmap down so that neither side exceeds min; smaller bitmaps are returned as they are
	private Bitmap scaleWBThump(Bitmap bitmap, float min) {
		// Example with min 500: for a 1000x400 bitmap, ratio is max(2, 0.8) = 2, so the result is
		// 500x200. A 300x200 bitmap gives ratio 0.6 and is returned unchanged. The aspect ratio is
		// kept because both sides are divided by the same ratio.
		float ratio = Math.max(bitmap.getWidth() / min, bitmap.getHeight() / min);
		if (ratio <= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
	}

	private TextObject getTextObject(String text, String title) {
		TextObject textObject = new TextObject();
		// For title "News" and text "Hi", this builds "#News# Hi   ", with three trailing spaces.
		textObject.text = "#" + title + "# " + text + "   ";
		return textObject;
	}

	private TextObject getTextObject(String text, String title, String url) {
		TextObject textObject = new TextObject();
		// The text acts as a format pattern: title fills its first placeholder and url its second.
		textObject.text = String.format(text, title, url);
		return textObject;
	}

	/**
	 * Wraps a copy scaled to at most 500 px per side in a new ImageObject. Title, description and
	 * identify are left unset here, unlike in shareBitmap.
	 */
	private ImageObject getImageObject(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(scaleWBThump(bitmap, 500f));
		return imageObject;
	}

}
