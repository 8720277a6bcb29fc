/*
 * Runs a WeChat sign-in and binding round trip through the WeChat SDK. A sticky WXAuthEvent
 * carrying a token makes loginInWX send an OAuth request with a random state, which it keeps in
 * static fields with the token. The SDK's reply reaches onResp, and handleWXLoginResult checks the
 * state. Next, sendUserCode trades the returned code for an openid, and bindWX binds that openid
 * using the token. Results go out as sticky WXAuthCallbackEvents (100 for success, 102 for server
 * failures, the SDK code for denial or cancel), and a delayed handler message closes the activity
 * after each resume.
 */
package com.mellatro.student.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanraria.common.util.GUtil;
import com.lanraria.share.action.Config;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellatro.student.common.config.UrlConfig;
import com.mellatro.student.common.http.HttpManager;
import com.mellatro.student.common.model.Firco;
import com.mellatro.student.common.plugin.society.ShareConfig;
import com.mellatro.student.common.plugin.society.WXAuthCallbackEvent;
import com.mellatro.student.common.plugin.society.WXAuthEvent;
import com.mellatro.student.common.util.JLog;
import com.mellatro.student.common.util.Preferences;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.lang.reflect.Type;
import java.util.HashMap;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	public static final String BUNDLE_WX = "bundle_wx";
	private static final int FINISH = 0x248;
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Static, so the pending state and token outlive the instance that sent the request if the
	 * reply is delivered to a different instance.
	 */
	private static String sPendingState;
	private static String sPendingToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JLog.d("px","------WXEntryActivity:onCreate------");
		Config config = new ShareConfig();

		// The true flag asks the SDK to check the calling app's signature.
		api = WXAPIFactory.createWXAPI(this, config.WX_APP_ID, true);
		api.registerApp(config.WX_APP_ID);
		Intent intent = getIntent();
		// When the SDK launched this activity with a reply, handleIntent dispatches it to onResp.
		if (intent != null)
			api.handleIntent(intent, this);
		
		// A sticky registration delivers an already posted WXAuthEvent at once, so callers can
		// post it before this activity exists.
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JLog.d("px","-------WXEntryActivity:onNewIntent---------");
		// setIntent keeps getIntent pointing at the newest reply.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {}

	@Override
	public void onResp(BaseResp res) {
		if (res instanceof SendAuth.Resp) {
			JLog.d("px","--收到微信绑定结果--");
			handleWXLoginResult((SendAuth.Resp) res);
		}

	}
	public void onEventMainThread(WXAuthEvent e){
		if("authWeiXin".equals(e.getAction())){
			String token = e.getToken();
			JLog.d("px","----------authWeiXin-----------");
			// Removing the sticky event stops a later registration from sending a second auth
			// request.
			EventBus.getDefault().removeStickyEvent(WXAuthEvent.class);
			loginInWX(token);
		}
	}
	void loginInWX(String token) {
		// send oauth request 三方登录
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state is "bundle_wx", the current millis, and a base-32 number of up to 130 random
		// bits (at most 26 digits), which makes each request's state unique.
		req.state = BUNDLE_WX + System.currentTimeMillis()
				+ new BigInteger(130, new SecureRandom()).toString(32);
		sPendingState = req.state;
		sPendingToken = token;
		api.sendReq(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume schedules a finish 1500 ms later, which also closes the activity on paths
		// that post nothing.
		myHandler.sendEmptyMessageDelayed(FINISH, 1500);
	}

	void handleWXLoginResult(SendAuth.Resp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			JLog.d("px","微信拒绝授权");
			WXAuthCallbackEvent e = new WXAuthCallbackEvent(null, resp.errCode, "微信拒绝授权");
			EventBus.getDefault().postSticky(e);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			JLog.d("px","用户取消授权");
			WXAuthCallbackEvent e1 = new WXAuthCallbackEvent(null, resp.errCode, "用户取消授权");
			EventBus.getDefault().postSticky(e1);
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			JLog.d("px","ERR_OK");
			String state = resp.state;
			// Only a reply whose state equals the one stored by loginInWX continues. Any other
			// reply posts no event and is left to the resume timer.
			if (state != null && state.startsWith(BUNDLE_WX) && state.equals(sPendingState)) {
				String token = sPendingToken;
				// Clearing the fields makes the state single-use, because a repeated reply then
				// compares against null and fails.
				sPendingState = null;
				sPendingToken = null;
				sendUserCode(resp.code, token);
			}
			break;
		default:
			JLog.d("px","unknow code :" + resp.code);
			finish();
			break;
		}
	}

	/**
	 * A weak reference lets a pending delayed message run without keeping a destroyed activity
	 * alive. The isFinishing check avoids finishing twice.
	 */
	static class MyHandler extends Handler {

		private WeakReference<WXEntryActivity> ctx;

		public MyHandler(WXEntryActivity ctx) {
			this.ctx = new WeakReference<WXEntryActivity>(ctx);
		}

		@Override
		public void handleMessage(Message msg) {
			if (ctx.get() == null) {
				return;
			}
			if (msg.what == FINISH) {
				if (!ctx.get().isFinishing()) {
					ctx.get().finish();
				}
			}
		}

	}

	void sendUserCode(String code,final String token) {
		// Builds, for example, URL_GET_WXOPENID?code=abc&wx_type=20.
		StringBuilder sb = new StringBuilder(UrlConfig.URL_GET_WXOPENID);
		sb.append("?code=").append(code);
		sb.append("&wx_type=").append("20");

		HttpManager httpManager = new HttpManager(this);
		httpManager.setShowProgressBar(true);
		httpManager.getAysn(sb.toString(), new HttpManager.CallbackInterface() {
			@Override
			public void callback(String result) {
				JLog.d("px","result="+result);
				// An empty or non-JSON body is reported as code 102, with the raw body as the
				// message.
				if(GUtil.isEmpty(result)||!result.trim().startsWith("{")){
					WXAuthCallbackEvent e = new WXAuthCallbackEvent(token, 102, result);
					EventBus.getDefault().postSticky(e);
					finish();
					return;
				}
				Type type = new TypeToken< Firco<Open> >() {}.getType();
				Firco<Open> m = new Gson().fromJson(result, type);
				if (m.isVail()) {
					// The openid is saved under "uesr_open" before the bind request starts.
					Preferences.put("uesr_open", m.getResult_rows().getOpenid());
					bindWX(m.getResult_rows().getOpenid(),token);
				} else {
					WXAuthCallbackEvent e = new WXAuthCallbackEvent(token, 102, m.getRes_info());
					EventBus.getDefault().postSticky(e);
					finish();
				}
			}
		});
	}

	void bindWX(final String openid,final String token){
		StringBuilder sb = new StringBuilder(UrlConfig.URL_GET_WXBIND);
		sb.append("?openid=").append(openid);
		sb.append("&wx_type=").append("20");
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The auth token travels in this map, which is passed to getAysn along with the URL.
		map.put("Jrt", token);

		HttpManager hm = new HttpManager(this);
		hm.setShowProgressBar(true);
		hm.getAysn(sb.toString(),new HttpManager.CallbackInterface() {
					
					@Override
					public void callback(String result) {
						
						JLog.d("px","result=" + result);
						if(GUtil.isEmpty(result)||!result.trim().startsWith("{")){
							WXAuthCallbackEvent e = new WXAuthCallbackEvent(token, 102,"服务异常");
							EventBus.getDefault().postSticky(e);
							finish();
							return;
						}
						Type type = new TypeToken<Firco<Firco.Msg>>(){}.getType();
						Firco<Firco.Msg> f = new Gson().fromJson(result,type);
							if (f.isVail()){
								// Success carries code 100 and the token but no message.
								EventBus.getDefault().postSticky(new WXAuthCallbackEvent(token,100));
								finish();
							} else{
								WXAuthCallbackEvent e = new WXAuthCallbackEvent(token, 102, f.getRes_info());
								EventBus.getDefault().postSticky(e);
								finish();
							}
						}
					}, 
				map);
		
	}
}
