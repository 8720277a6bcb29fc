/*
 * Turns a ShareMessage into a WeChat SDK send request. The scene flag given at construction
 * decides whether it goes to the timeline or to a chat. share switches on the message type. Text
 * is sent at once, and images are decoded from a file path or data URI, or loaded from an http
 * URL. Web, video and music messages first resolve a thumbnail through convertThump2Bytes, whose
 * listener callbacks then build and send the request. The constructor registers the Config app id
 * with the SDK before any share call sends.
 */
package com.lanraria.share.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanraria.common.util.BitmapUtil;
import com.lanraria.common.util.DLog;
import com.lanraria.common.util.GUtil;
import com.lanraria.common.util.ImageLoaderUtils;
import com.lanraria.share.model.ShareMessage;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WXAction implements ShareAction {

	/**
	 * Scene flags passed as sences. Each send method maps SENCES_FRIEND to the timeline scene and
	 * SENCES_CHAT to the session scene; any other value leaves the request scene unset.
	 */
	public static final int SENCES_FRIEND = 0x1;
	public static final int SENCES_CHAT = 0x2;
	private int sences;
	/**
	 * Held weakly so this action does not keep the context alive. Each toast calls ctx.get() at
	 * the moment it is shown.
	 */
	private WeakReference<Context> ctx;
	private IWXAPI api;

	/**
	 * Creates the SDK handle and registers the app id. The registration result is only logged, so
	 * a failed registration does not block later sends.
	 */
	public WXAction(int sences, Context ctx, Config config) {
		this.sences = sences;
		this.ctx = new WeakReference<Context>(ctx);
		this.api = WXAPIFactory.createWXAPI(ctx, config.WX_APP_ID, true);
		boolean register = api.registerApp(config.WX_APP_ID);
		DLog.d("px", "weixin register " + register);
	}

	@Override
	public void share(final ShareMessage shareEntity) {

		switch (shareEntity.getType()) {
		case 0:
			shareText(shareEntity);
			break;
		case 1:
			String imageSrc = shareEntity.getImage();
			if (GUtil.isEmpty(imageSrc)) {
				Toast.makeText(ctx.get(), "没有图片", Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap bitmap = null;
			if (imageSrc.startsWith("file://")) {
				bitmap = BitmapFactory.decodeFile(imageSrc.substring("file://"
						.length()));
			} else if (imageSrc.startsWith("data:image/")) {
				// The payload is everything after ";base64,", so "data:image/png;base64,AAAA"
				// yields "AAAA".
				int index = imageSrc.indexOf(";base64,");
				String targetSrc = imageSrc.substring(index
						+ ";base64,".length());
				bitmap = BitmapUtil.base64ToBitmap(targetSrc);
			} else if (imageSrc.startsWith("http")) {
				// The http image loads asynchronously and is shared from the loader callback, so
				// this break skips the null-bitmap check below.
				shareImageByUrl(shareEntity);
				break;
			}
			// A file that is missing or undecodable, bad base64 or an unknown prefix gives no bitmap.
			if (bitmap == null) {
				Toast.makeText(ctx.get(), "获取图片失败", Toast.LENGTH_SHORT).show();
				break;
			}
			shareBitmap(bitmap, shareEntity);
			break;
		case 2:
			// Both callbacks share, so a failed thumbnail only drops thumbData rather than
			// cancelling the share. The video and music cases below follow the same pattern.
			convertThump2Bytes(shareEntity.getImage(),
					new OnThumpLoadListener() {
						@Override
						public void onSucess(byte[] bytes) {
							shareWeb(bytes, shareEntity);
						}

						@Override
						public void onFail() {
							shareWeb(null, shareEntity);
						}
					});

			break;
		case 3:

			convertThump2Bytes(shareEntity.getImage(),
					new OnThumpLoadListener() {
						@Override
						public void onSucess(byte[] bytes) {
							shareVideo(bytes, shareEntity);
						}

						@Override
						public void onFail() {
							shareVideo(null, shareEntity);
						}
					});

			break;
		case 4:
			convertThump2Bytes(shareEntity.getImage(),
					new OnThumpLoadListener() {
						@Override
						public void onSucess(byte[] bytes) {
							shareMusic(bytes, shareEntity);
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

	public void shareText(ShareMessage shareEntity) {
		// 文本
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXMediaMessage msg = new WXMediaMessage();
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareEntity.getDescription();
		msg.mediaObject = textObj;
		msg.description = shareEntity.getDescription();
		msg.title = shareEntity.getTitle();

		// The transaction id joins the calling thread's CPU time in milliseconds, not wall-clock
		// time, with a suffix naming the message kind.
		req.transaction = SystemClock.currentThreadTimeMillis() + "_text";
		req.message = msg;

		// 判断分享到朋友圈还是会话
		if (sences == SENCES_FRIEND) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (sences == SENCES_CHAT) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		boolean request_sucess = api.sendReq(req);
		DLog.d("px", "send_text-->" + request_sucess);
	}

	public void shareWeb(final byte[] thumbData,final ShareMessage entity) {
		// 网络
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = entity.getUrl();

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webObj;
		if (thumbData != null) {
			msg.thumbData = thumbData;
			DLog.d("px", "thumb size is" + thumbData.length);
		}
		msg.description = entity.getDescription();
		msg.title = entity.getTitle();

		// checkArgs is the SDK's own validation of the web object. When it fails, a toast is shown
		// and no request is sent.
		if (!webObj.checkArgs()) {
			Toast.makeText(ctx.get(), "分享的消息不符合微信要求", Toast.LENGTH_SHORT)
					.show();
		} else {
			SendMessageToWX.Req r = new SendMessageToWX.Req();
			r.transaction = SystemClock.currentThreadTimeMillis() + "_net";
			r.message = msg;

			// 判断分享到朋友圈还是会话
			if (sences == SENCES_FRIEND) {
				r.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else if (sences == SENCES_CHAT) {
				r.scene = SendMessageToWX.Req.WXSceneSession;
			}
			boolean s = api.sendReq(r);
			DLog.d("px", "send_web-->" + s);
		}
	}

	public void shareImageByUrl(final ShareMessage entity){
		// Loads through a throwaway ImageView. On success the loaded bitmap goes to shareBitmap;
		// on failure only a toast is shown.
		ImageLoaderUtils.getInstance(new ImageView(ctx.get()), 0).load(entity.getImage(), new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				shareBitmap(loadedImage, entity);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Toast.makeText(ctx.get(), "获取图片失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void shareBitmap(Bitmap bitmap, final ShareMessage entity) {
		// 图片
		WXImageObject imgWx = new WXImageObject(bitmap);
		Bitmap thumbBmp = scaleWXThump(bitmap);
		byte[] bytes = BitmapUtil.bmpToByteArray(thumbBmp, true);
		thumbBmp.recycle(); // 回收bitmap空间
		if (!imgWx.checkArgs()) {
			Toast.makeText(ctx.get(), "分享的消息不符合微信要求", Toast.LENGTH_SHORT)
					.show();
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgWx;
			msg.thumbData = bytes;
			msg.description = entity.getDescription();
			msg.title = entity.getTitle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = SystemClock.currentThreadTimeMillis() + "_img";
			req.message = msg;

			if (sences == SENCES_FRIEND) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else if (sences == SENCES_CHAT) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			boolean sucess = api.sendReq(req);
			DLog.d("px", "send_img-->" + sucess);
		}
	}

	/**
	 * Resolves a thumbnail string to bytes by its prefix. An empty string gives onSucess(null).
	 * Data URIs and bare strings are base64-decoded and passed on unscaled. File and http sources
	 * are decoded, scaled by scaleWXThump and encoded. Every path except http calls back before
	 * returning; http calls back when loading ends.
	 */
	private void convertThump2Bytes(String thump, final OnThumpLoadListener l) {
		if (GUtil.isEmpty(thump)) {
			l.onSucess(null);
		} else if (thump.startsWith("data:image/")) {
			int index = thump.indexOf(";base64,");
			String base64Src = thump.substring(index
					+ ";base64,".length());
			// Data URI bytes are passed on raw, not scaled to 40px. A decode error reports onFail.
			byte[] decode;
			try {
				decode = android.util.Base64.decode(base64Src,
						android.util.Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				l.onFail();
				return;
			}
			l.onSucess(decode);
		} else if (thump.startsWith("file://")) {
			String pathName = thump.substring("file://".length());
			DLog.d("px", "pathName-->" + pathName);
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			if (bitmap == null) {
				l.onFail();
				return;
			}

			byte[] bytes = BitmapUtil.bmpToByteArray(scaleWXThump(bitmap),
					true);
			bitmap.recycle();
			l.onSucess(bytes);
		} else if (thump.startsWith("http")) {
			ImageLoaderUtils.getInstance(new ImageView(ctx.get()),
					0).load(thump,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Bitmap thumbBmp = scaleWXThump(loadedImage);
							byte[] bytes = BitmapUtil.bmpToByteArray(thumbBmp,
									true);
							thumbBmp.recycle();
							l.onSucess(bytes);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Toast.makeText(ctx.get(), "获取缩略图失败",
									Toast.LENGTH_SHORT).show();
							l.onFail();
						}

						// A cancelled load calls neither callback, so nothing is shared in that
						// case.
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			// Any other string is treated as raw base64; a decode failure is logged and reported
			// through onFail.
			try {
				byte[] decode = android.util.Base64.decode(thump,
						android.util.Base64.DEFAULT);
				l.onSucess(decode);
			} catch (Exception e) {
				DLog.d("px", e.toString());
				l.onFail();
			}
		}
	}

	/**
	 * Shrinks the bitmap so its longer side is at most 40 px, keeping the aspect ratio. For
	 * example, 200x100 gives scale max(5, 2.5) = 5 and a 40x20 result. A 30x20 bitmap gives 0.75,
	 * so the same bitmap object is returned, not a copy.
	 */
	private Bitmap scaleWXThump(Bitmap bitmap) {
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();

		float scale = Math.max(bitmapWidth / 40f, bitmapHeight / 40f);

		if (scale <= 1) {
			return bitmap;
		} else {
			return Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth / scale),
					(int) (bitmapHeight / scale), true);
		}
	}

	/**
	 * Video and music requests skip checkArgs and are sent directly.
	 */
	public void shareVideo(final byte[] bytes, ShareMessage entity) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = entity.getVideoUrl();
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = entity.getTitle();
		msg.description = entity.getDescription();
		if(bytes != null){
			msg.thumbData = bytes;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = SystemClock.currentThreadTimeMillis() + "_vedio";
		req.message = msg;

		if (sences == SENCES_FRIEND) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (sences == SENCES_CHAT) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		boolean sucess = api.sendReq(req);
		DLog.d("px", "send_img-->" + sucess);
		
	}

	public void shareMusic(final byte[] bytes, ShareMessage entity) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = entity.getMusicUrl();
		WXMediaMessage msg = new WXMediaMessage(music);
		msg.title = entity.getTitle();
		msg.description = entity.getDescription();
		if(bytes != null){
			msg.thumbData = bytes;
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = SystemClock.currentThreadTimeMillis() + "_music";
		req.message = msg;

		if (sences == SENCES_FRIEND) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (sences == SENCES_CHAT) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		boolean sucess = api.sendReq(req);
		DLog.d("px", "send_music-->" + sucess);
	}

	/**
	 * Accepts exactly types 0 through 4, the same set that share dispatches.
	 */
	@Override
	public boolean isSupportMessage(ShareMessage msg) {
		boolean isSupport = false;
		switch (msg.getType()) {
		case 0:
			isSupport = true;
			break;
		case 1:
			isSupport = true;
			break;
		case 2:
			isSupport = true;
			break;
		case 3:
			isSupport = true;
			break;
		case 4:
			isSupport = true;
			break;

		default:
			break;
		}
		return isSupport;
	}

	/**
	 * Thumbnail callback. onSucess(null) means there is no thumbnail, and onFail means resolving
	 * it failed. The callers in share handle both by sending without thumbData.
	 */
	interface OnThumpLoadListener {
		public void onSucess(byte[] thump);

		public void onFail();
	}
}
