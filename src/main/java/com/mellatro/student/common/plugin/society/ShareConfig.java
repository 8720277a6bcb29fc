/*
 * Fills the Config base's fields each time initConfig runs: the app name from string resources
 * through the application context, plus fixed ids and keys for WeChat, QQ and Weibo.
 */
package com.mellatro.student.common.plugin.society;

import com.lanraria.share.action.Config;
import com.mellatro.student.R;
import com.mellatro.student.common.app.JingRuiApp;

/**
 * 分享平台的配置。平台的 id 在此为占位值
 */
public class ShareConfig extends Config {
	private static final long serialVersionUID = -5049130377846713372L;

	@Override
	public void initConfig() {
		APP_NAME = JingRuiApp.getJRApplicationContext().getString(R.string.app_name);
		WX_APP_ID = "wx_app_id";
		QQ_APP_ID = "qq_app_id";
		QQ_APP_KEY = "qq_app_key";
		SINA_APP_KEY = "sina_app_key";
	}
}
