/*
 * Opens an external banking app from JavaScript, or offers to download and install it. The open
 * action reads a url and, when the app's package is installed, launches its welcome screen with
 * that url. Otherwise it shows a dialog whose download button starts DownloadActivity for a
 * result. When that activity returns RESULT_OK, the APK saved at savePath is handed to the system
 * installer. No result is ever sent back on the JavaScript callback.
 */
package com.mellatro.student.common.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.lanraria.common.util.AppUtil;
import com.lanraria.common.widget.CustomDialog;
import com.mellatro.student.module.download.DownloadActivity;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class BankPlugin extends CordovaPlugin{

	/**
	 * Set by downloadJYR and read in onActivityResult, so a download must start before its result
	 * arrives.
	 */
	private String savePath;
	private static final int REQ_DOWNLOAD = 1;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		boolean result = false;

		if ("open".equals(action) && cordova != null) {
			result = true;
			String jyrUrl = null;
			try {
				// optString gives an empty string for a missing key, so jyrUrl stays null only
				// when the first argument is not a JSON object.
				jyrUrl = args.getJSONObject(0).optString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jyrUrl != null) {
				if (AppUtil.checkInstall(cordova.getActivity(), "com.magicpoint.mobile.bank")) {
					openJYR(jyrUrl);
				} else {
					new CustomDialog.Builder(cordova.getActivity()).setMessage("开通电子账户需下载重庆农村商业银行的应用(江鱼儿)，是否立即下载？")
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									downloadJYR();
								}
							}).setNegativeButton("以后再说", null).create().show();
				}
			}
		}
		
		return result;
	}

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
		// Routes CordovaArgs calls to the JSONArray overload with a null array.
		return execute(action,(JSONArray)null, callbackContext);
	}

	/**
	 * 打开江鱼儿
	 * @param directUrl
	 *          跳转地址
	 */
	private void openJYR(String directUrl) {

		Bundle bundle = new Bundle();
		// DIRECT_URL is the extra under which the launched activity receives the url.
		bundle.putString("DIRECT_URL", directUrl);

		ComponentName componentName = new ComponentName("com.magicpoint.mobile.bank",
				"com.froad.bank.module.login.WelcomeActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(componentName);
		intent.putExtras(bundle);
		cordova.getActivity().startActivity(intent);
	}

	/**
	 * 下载江鱼儿
	 */
	private void downloadJYR() {
		String url = "https://www.cqrcb.com/upload/files/CQRCB_MobileBank_android.apk";
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/mellatro/download/CQRCB_MobileBank.apk";
		// 另外开启一个activity显示进度
		Intent intent = new Intent(cordova.getActivity(), DownloadActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("savePath", savePath);
		// Passing this plugin as receiver makes Cordova deliver the result to onActivityResult
		// with REQ_DOWNLOAD.
		cordova.startActivityForResult(this, intent,REQ_DOWNLOAD);
		cordova.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}
	
	    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_DOWNLOAD:
			if (resultCode == Activity.RESULT_OK) {
				File file = new File(savePath);
				installApkFile(file);
			}
			break;

		default:
			break;
		}
	}

	public void installApkFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system open its installer for the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		cordova.getActivity().startActivity(intent);
	}

}
