/*
 * Lists the share targets, each with an installed icon, an uninstalled icon, a display name, an
 * app package and the tip shown when that app is missing. isAvilible(Context) checks the package
 * through AppUtil and caches the result in the constant. The no-argument isAvilible then returns
 * that cached value.
 */
package com.lanraria.share.model;

import android.content.Context;

import com.lanraria.common.util.AppUtil;
import com.lanraria.share.R;

public enum Platform {

	/**
	 * WXFriend and WXChat share one package, as do QQChat and QZone, so an install check gives the
	 * same answer for both members of each pair.
	 */
	WXFriend(R.drawable.wxcircle_on, R.drawable.wxcircle_off, "朋友圈", "com.tencent.mm",
			"请先安装微信"),

	WXChat(R.drawable.wechat_on, R.drawable.wechat_off, "微信", "com.tencent.mm",
			"请先安装微信"), 
			
	QQChat(R.drawable.qq_on, R.drawable.qq_off, "QQ", "com.tencent.mobileqq",
			"请先安装QQ"),

	QZone(R.drawable.qzone_on, R.drawable.qzone_off, "QQ空间", "com.tencent.mobileqq",
			"请先安装QQ"),

	Sina(R.drawable.sina_on, R.drawable.sina_off, "新浪微博", "com.sina.weibo",
			"请先安装新浪微博");

	private int iconRes;
	private int iconResUnInstall;
	private String name;
	private String packageName;
	private String unExistTips;
	/**
	 * Each enum constant is a single shared instance, so every caller sees this cached flag. It
	 * stays true until isAvilible(Context) first runs.
	 */
	private boolean isAvilible = true;

	private Platform(int iconRes,int iconResUnInstall, String name, String packageName, String unExistTips) {
		this.iconRes = iconRes;
		this.iconResUnInstall = iconResUnInstall;
		this.name = name;
		this.packageName = packageName;
		this.unExistTips = unExistTips;
	}

	private Platform(int iconRes, String name, String packageName,
			String unExistTips) {
		this.iconRes = iconRes;
		this.name = name;
		this.packageName = packageName;
		this.unExistTips = unExistTips;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUnExistTips() {
		return unExistTips;
	}

	public int getIconResUnInstall() {
		return iconResUnInstall;
	}

	public boolean isAvilible(Context ctx) {
		isAvilible = AppUtil.checkInstall(ctx, packageName);
		return isAvilible;
	}

	public boolean isAvilible() {
		return isAvilible;
	}

}
