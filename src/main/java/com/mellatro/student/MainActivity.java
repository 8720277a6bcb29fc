/*
 * Cordova start activity. It registers with JingRuiApp, loads the start URL as VersionManager
 * resolves it, and starts the upgrade check. Back presses go through BackPressPlugin when a page
 * has asked for them.
 */
package com.mellatro.student;

import android.os.Bundle;

import com.mellatro.student.common.app.JingRuiApp;
import com.mellatro.student.common.plugin.BackPressPlugin;
import com.mellatro.student.module.upgrade.action.VersionManager;

import org.apache.cordova.CordovaActivity;

/**
 * 启动页：加载 H5（资源升级后加载新的资源包），然后检查更新
 */
public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JingRuiApp.addActivity(this);
		loadUrl(VersionManager.getInstance(this).compareWithCurrentVersion(launchUrl));
		VersionManager.getInstance(this).checkUpgrade();
	}

	/**
	 * 页面注册了返回键时交给页面处理，页面调用 super 后再执行默认返回
	 */
	@Override
	public void onBackPressed() {
		if (BackPressPlugin.acceptEvent) {
			BackPressPlugin.onBackPress(new BackPressPlugin.Callback() {
				@Override
				public void callback() {
					// Calls CordovaActivity's handler directly; calling this.onBackPressed would
					// route through the plugin again.
					MainActivity.super.onBackPressed();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
}
