/*
 * Turns error messages posted by HttpManager into feedback for the user. Timeouts and loss of
 * network are passed to the context when it implements HttpManager.NetWorkStatesCallback. Any
 * other code, normally an HTTP status with the response body as obj, shows a toast with that code
 * and logs the body. The context is held weakly, and messages are ignored once it is gone.
 */
package com.mellatro.student.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mellatro.student.common.util.JLog;

import java.lang.ref.WeakReference;

public class HttpErroHandler extends Handler {

	private WeakReference<Context> act;

	public HttpErroHandler(Context act) {
		this.act = new WeakReference<Context>(act);
	}

	/**
	 * These message codes lie far above the HTTP status range, so they cannot clash with the
	 * status codes HttpManager sends as what.
	 */
	public static final int REQUEST_TIME_OUT = 0x1101;
	public static final int REQUEST_NO_NET = 0x1102;

	@Override
	public void handleMessage(Message msg) {
		if (act.get() == null) {
			return;
		}
		switch (msg.what) {
		case REQUEST_TIME_OUT:
			// obj must not be null here; HttpManager always passes the request URL.
			handleRequestOutTime(msg.obj.toString());
			break;

		case REQUEST_NO_NET:
			handleNoNetWork();
			break;

		default:
			Toast.makeText(act.get(), "服务异常 " + msg.what, Toast.LENGTH_SHORT).show();
			JLog.e("px", msg.obj+"");
			break;
		}
	}

	protected void handleRequestOutTime(String url) {
		Toast.makeText(act.get(), "请求超时", Toast.LENGTH_SHORT).show();
		if (act.get() == null) {
			return;
		}
		// The callback runs only when the context implements the interface; otherwise the toast is
		// the only feedback.
		if (act.get() instanceof HttpManager.NetWorkStatesCallback) {
			HttpManager.NetWorkStatesCallback call = (HttpManager.NetWorkStatesCallback) act.get();
			call.onRequestTimeOut(url);
		}
	}

	protected void handleNoNetWork() {
		// A context that handles the callback replaces the default toast.
		if (act.get() instanceof HttpManager.NetWorkStatesCallback) {
			HttpManager.NetWorkStatesCallback call = (HttpManager.NetWorkStatesCallback) act.get();
			call.onNoInternet();
		} else {
			Toast.makeText(act.get(), "无网络", Toast.LENGTH_SHORT).show();
		}
	}
}
