/*
 * Holds one share request and exposes only getters. SocietyPlugin fills it with Gson from the
 * page's JSON, so the field names have to match the JSON keys.
 */
package com.lanraria.share.model;

import java.io.Serializable;

/**
 * 分享的消息。type：0 文本，1 图片，2 网页，3 视频，4 音乐，5 应用（QQ），6 仅 QQ 好友支持的类型
 */
public class ShareMessage implements Serializable {
	/**
	 * Fixed, so a serialized message stays readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -3260478623581294857L;

	private String title;
	private String description;
	private int type;
	private String image;
	private String url;
	private String musicUrl;
	private String videoUrl;
	private String app;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getApp() {
		return app;
	}

	@Override
	public String toString() {
		// Lists every field except image.
		return "ShareMessage{" +
				"title='" + title + '\'' +
				", description='" + description + '\'' +
				", type=" + type +
				", url='" + url + '\'' +
				", musicUrl='" + musicUrl + '\'' +
				", videoUrl='" + videoUrl + '\'' +
				", app='" + app + '\'' +
				'}';
	}
}
