/*
 * Runs form-encoded GET and POST requests, multipart uploads and file downloads with OkHttp, then
 * routes the outcome back to the caller. Each request first passes checkNetWorkState, posts
 * WAIT_ON to handler, and gives a Runnable to AsyncTaskExecutor; that Runnable builds a fresh
 * OkHttpClient and enqueues the call. The OkHttp callback posts WAIT_OFF and then either sends the
 * body through handler as GET_MESSAGE or, for the non-async variants, calls the callback directly
 * on the network thread. Non-200 responses and failures go to httpErroHandler, which the
 * constructor creates and setHttpErroHandler may replace.
 */
package com.mellatro.student.common.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanraria.common.util.AsyncTaskExecutor;
import com.lanraria.common.util.GUtil;
import com.lanraria.common.util.NetUtil;
import com.mellatro.student.common.util.JLog;
import com.mellatro.student.common.util.Preferences;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @ClassName: HttpManager
 * @Description: http请求接口
 */
public class HttpManager {

	/**
	 * @ClassName: CallbackInterface
	 * @Description: http响应处理接口
	 */
	public static abstract class CallbackInterface implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * @Title: callback
		 * @Description: 请求回调函数
		 * @param: @param result http响应结果
		 */
		public abstract void callback(String result);

	}

	/**
	 * @ClassName: NetWorkStatesCallback
	 * @Description: 网络状态回调接口
	 */
	public interface NetWorkStatesCallback {

		/**
		 * @Title: onInternetWorkNormal
		 * @Description: 网络状态良好
		 */
		void onInternetWorkNormal();

		/**
		 * @Title: onNoInternet
		 * @Description: 无网络
		 */
		void onNoInternet();

		/**
		 * @Title: onRequestTimeOut
		 * @Description: 请求超时
		 */
		void onRequestTimeOut(String url);
	}

	/**
	 * Holds its context weakly so that queued messages do not keep an activity alive. Subclasses
	 * read act and have to check it for null.
	 */
	static class WHandler extends Handler {
		protected WeakReference<Context> act;

		public WHandler(Context context) {
			act = new WeakReference<Context>(context);
		}
	}

	/**
	 * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
	 * creates this HttpManager. Create this object on the main thread so that callbacks and the
	 * progress dialog run there.
	 */
	private Handler handler;

	/**
	 * These codes are handled only by handler and are separate from the codes sent to
	 * httpErroHandler.
	 */
	private static final int GET_MESSAGE = 0x401;
	private static final int WAIT_ON = 0x402;
	private static final int WAIT_OFF = 0x403;

	private WeakReference<Context> context;
	private HttpErroHandler httpErroHandler;

	/**
	 * Created on the first WAIT_ON while showProgressBar is set, and reused after that.
	 */
	private ProgressDialog progressDialog;

	private boolean showProgressBar = false;

	public HttpManager(final Context context) {
		this.context = new WeakReference<Context>(context);
		httpErroHandler = new HttpErroHandler(context);
		handler = new WHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the context has been collected are dropped, and that
				// includes result callbacks.
				if (act.get() == null) {
					return;
				}
				switch (msg.what) {
				case GET_MESSAGE:
					// exeGet, exePost and upload put the callback and the body into the Bundle
					// under the keys "callback" and "result".
					CallbackInterface callback = (CallbackInterface) msg.getData().getSerializable("callback");

					String result = msg.getData().getString("result");

					callback.callback(result);
					break;
				case WAIT_ON:
					// Shows an indeterminate, cancelable dialog with no title or message. WAIT_ON
					// does nothing unless setShowProgressBar(true) was called.
					if (showProgressBar) {
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(act.get(), null, null, true, true);
						}
						progressDialog.show();
					}
					break;
				case WAIT_OFF:
					// Does nothing when no dialog exists or the dialog is already hidden.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * @Title: get
	 * @Description: 直接http get请求
	 * @param @param url 请求地址
	 * @param @param callback 请求回调接口
	 * @return void
	 */
	public void get(String url, CallbackInterface callback) {
		// With asyn false, the callback runs on OkHttp's callback thread rather than the main
		// thread, so it must not touch views.
		exeGet(url, callback, false, null);
	}

	/**
	 * @Title: getAysn
	 * @Description: 异步http get请求
	 * @param @param url 请求地址
	 * @param @param callback 请求回调接口
	 * @return void
	 */
	public void getAysn(String url, CallbackInterface callback) {
		exeGet(url, callback, true, null);
	}

	/**
	 * Works like the two-argument getAysn, but each map entry is also added as a request header.
	 */
	public void getAysn(String url, CallbackInterface callback, HashMap<String, String> header) {
		exeGet(url, callback, true, header);
	}

	/**
	 * 异步get请求，请求头带Mgr token
	 * @param url
	 * @param callback
	 */
	public void jGetAysn(final String url, CallbackInterface callback) {
		 // The stored "token" preference is read on the calling thread. If it is absent, an empty
		 // Mgr header is sent.
		 HashMap<String, String> header = new HashMap<String, String>();
			header.put("Mgr", Preferences.getString("token", ""));
			exeGet(url, callback, true, header);
	}
	private void exeGet(final String url, final CallbackInterface callback, final boolean asyn, final HashMap<String, String> header) {
		// Returns without calling the callback when there is no error handler or no network. The
		// no-network case is reported through httpErroHandler.
		if (!checkNetWorkState()) {
			return;
		}

		// Posted before the background work starts, so the dialog appears even when the request
		// fails quickly.
		handler.sendEmptyMessage(WAIT_ON);

		Runnable command = new Runnable() {

			@Override
			public void run() {
				OkHttpClient mOkHttpClient = new OkHttpClient();
				Request.Builder builder = new Request.Builder();
				builder.url(url);
				// Headers are added only when the map passes this check; get and getAysn pass
				// null.
				if (!GUtil.isEmpty(header)) {
					for (String key : header.keySet()) {
						builder.addHeader(key, header.get(key));
						JLog.d("httpmanager", key);
					}
				}

				final Request request = builder.build();
				JLog.d("httpmanager", url);
				Call call = mOkHttpClient.newCall(request);
				// enqueue hands the call to OkHttp's own threads. This Runnable therefore returns
				// at once, and onFailure or onResponse runs later on another thread.
				call.enqueue(new Callback() {
					@Override
					public void onFailure(final Request request, final IOException e) {
						e.printStackTrace();
						// WAIT_OFF goes out before the error report so that the dialog closes in
						// every outcome. Any I/O failure, not only a timeout, is reported as
						// REQUEST_TIME_OUT with the URL.
						handler.sendEmptyMessage(WAIT_OFF);
						if (httpErroHandler != null) {
							httpErroHandler.obtainMessage(HttpErroHandler.REQUEST_TIME_OUT, url).sendToTarget();
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						handler.sendEmptyMessage(WAIT_OFF);
						// Only status 200 counts as success. Any other code, for example 404, goes
						// to httpErroHandler as what with the body text as obj, and it shows a
						// toast that names the code.
						if (response.code() == 200) {
							String result = response.body().string();
							// The callback travels in the Bundle as a Serializable, which is why
							// CallbackInterface implements Serializable.
							if (asyn) {
								Bundle b = new Bundle();
								b.putString("result", result);
								b.putSerializable("callback", callback);
								Message msg = handler.obtainMessage(GET_MESSAGE);
								msg.setData(b);
								msg.sendToTarget();
							} else {
								callback.callback(result);
							}
						} else {
							httpErroHandler.obtainMessage(response.code(), response.body().string()).sendToTarget();
						}
					}
				});
			}
		};

		AsyncTaskExecutor.getExecutor().execute(command);
	}

	/**
	 * Streams the body of url to filePath in the background. It shows no progress dialog and has
	 * no completion callback.
	 */
	public void downloadFile(final String url, final String filePath) {
		if (!checkNetWorkState()) {
			return;
		}

		Runnable command = new Runnable() {

			@Override
			public void run() {
				OkHttpClient mOkHttpClient = new OkHttpClient();
				final Request request = new Request.Builder().url(url).build();
				Call call = mOkHttpClient.newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(final Request request, final IOException e) {
						e.printStackTrace();
						if (httpErroHandler != null) {
							httpErroHandler.obtainMessage(HttpErroHandler.REQUEST_TIME_OUT, url).sendToTarget();
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						// A non-200 status is reported before any file is created.
						if (response.code() != 200) {
							httpErroHandler.obtainMessage(response.code(), response.body().string()).sendToTarget();
							return;
						}
						File file = new File(filePath);
						BufferedInputStream bis = null;
						BufferedOutputStream bos = null;
						// Creates any missing parent directories. filePath must have a parent
						// directory, because getParentFile() would otherwise return null.
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						try {
							file.createNewFile();
							bis = new BufferedInputStream(response.body().byteStream());
							bos = new BufferedOutputStream(new FileOutputStream(file));
							byte[] buffer = new byte[1024];
							int len = -1;
							// Copies in 1024-byte chunks until read returns -1. For example, a
							// 2500-byte body takes reads of 1024, 1024 and 452 bytes.
							while ((len = bis.read(buffer, 0, buffer.length)) != (-1)) {
								bos.write(buffer, 0, len);

							}
							bos.close();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							// A read or write failure deletes the partial file and is reported as
							// REQUEST_TIME_OUT. A FileNotFoundException is caught above and only
							// logged.
							e.printStackTrace();
							file.delete();
							httpErroHandler.obtainMessage(HttpErroHandler.REQUEST_TIME_OUT, url).sendToTarget();
						} finally {
							try {
								if (bis != null) {
									bis.close();
								}
								if (bos != null) {
									bos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		};

		AsyncTaskExecutor.getExecutor().execute(command);
	}

	/**
	 * @Title: post
	 * @Description: 直接http post请求
	 * @param @param url 请求地址
	 * @param @param params 请求参数
	 * @param @param callback 请求回调接口
	 * @return void
	 */
	public void post(String url, HashMap<String, String> params, CallbackInterface callback) {
		// As with get, the callback runs on OkHttp's thread, not the main thread.
		exePost(url, params, callback, false);
	}

	/**
	 * @Title: postAysn
	 * @Description: 异步http post请求
	 * @param @param url 请求地址
	 * @param @param params 请求参数
	 * @param @param callback 请求回调接口
	 * @return void
	 */
	public void postAysn(String url, HashMap<String, String> params, CallbackInterface callback) {
		exePost(url, params, callback, true);
	}

	/**
	 * 文件上传
	 * 
	 * @param url
	 * @param callback
	 * @param files
	 * @param fileKeys
	 * @param param
	 */
	public void upload(final String url, final CallbackInterface callback, final File[] files, final String[] fileKeys, final HashMap<String, String> param) {

		// Upload always delivers its result through handler; there is no direct-callback variant.
		if (!checkNetWorkState()) {
			return;
		}

		handler.sendEmptyMessage(WAIT_ON);

		Runnable command = new Runnable() {

			@Override
			public void run() {
				OkHttpClient mOkHttpClient = new OkHttpClient();

				// files and fileKeys are paired by index, and both must be non-null and the same
				// length. The check runs on the executor thread, not in the caller.
				if (files == null || fileKeys == null || files.length != fileKeys.length) {
					throw new RuntimeException("upload params error");
				}

				MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
				if (param != null) {
					for (String key : param.keySet()) {
						// Text fields are added first, one part per map entry, each with no
						// content type.
						multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), RequestBody.create(null, param.get(key)));
					}
				}
				RequestBody requestBody = null;
				for (int i = 0; i < files.length; i++) {
					// Each file becomes a part named by its key. For example, the key "photo" with
					// the file a.jpg produces name="photo";filename="a.jpg".
					requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), files[i]);
					multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + fileKeys[i] + "\";filename=\"" + files[i].getName() + "\""),
							requestBody);
				}

				Request httpRequest = new Request.Builder().post(multipartBuilder.build()).url(url).build();
				Call call = mOkHttpClient.newCall(httpRequest);
				Callback httpCallBack = new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(WAIT_OFF);
						if (httpErroHandler != null) {
							httpErroHandler.obtainMessage(HttpErroHandler.REQUEST_TIME_OUT, url).sendToTarget();
						}
					};

					@Override
					public void onResponse(Response response) throws IOException {
						handler.sendEmptyMessage(WAIT_OFF);
						if (response.code() != 200) {
							httpErroHandler.obtainMessage(response.code(), response.body().string()).sendToTarget();
							return;
						}
						// The body is read here on the network thread; only the Bundle hand-off
						// reaches the handler's thread.
						String htmlStr = response.body().string();
						Bundle b = new Bundle();
						b.putString("result", htmlStr);
						b.putSerializable("callback", callback);
						Message msg = handler.obtainMessage(GET_MESSAGE);
						msg.setData(b);
						msg.sendToTarget();
					};
				};

				call.enqueue(httpCallBack);
			}
		};

		AsyncTaskExecutor.getExecutor().execute(command);
	}

	/**
	 * Shared by post and postAysn. The parameters are sent as a form-urlencoded body.
	 */
	private void exePost(final String url, final HashMap<String, String> param, final CallbackInterface callback, final boolean asyn) {
		if (!checkNetWorkState()) {
			return;
		}

		handler.sendEmptyMessage(WAIT_ON);

		Runnable command = new Runnable() {

			@Override
			public void run() {
				OkHttpClient mOkHttpClient = new OkHttpClient();
				FormEncodingBuilder builder = new FormEncodingBuilder();
				// A null or empty map still sends a POST, with an empty form body.
				if (param == null || param.isEmpty()) {
				} else {
					for (String key : param.keySet()) {
						builder.add(key, param.get(key));
					}
				}

				Request httpRequest = new Request.Builder().post(builder.build()).url(url).build();
				Call call = mOkHttpClient.newCall(httpRequest);
				Callback httpCallBack = new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(WAIT_OFF);
						if (httpErroHandler != null) {
							httpErroHandler.obtainMessage(HttpErroHandler.REQUEST_TIME_OUT, url).sendToTarget();
						}
					};

					@Override
					public void onResponse(Response response) throws IOException {
						handler.sendEmptyMessage(WAIT_OFF);

						if (response.code() == 200) {
							String result = response.body().string();

							if (asyn) {
								Bundle b = new Bundle();
								b.putString("result", result);
								b.putSerializable("callback", callback);
								Message msg = handler.obtainMessage(GET_MESSAGE);
								msg.setData(b);
								msg.sendToTarget();
							} else {
								callback.callback(result);
							}
						} else {
							httpErroHandler.obtainMessage(response.code(), response.body().string()).sendToTarget();
						}
					};
				};

				call.enqueue(httpCallBack);
			}
		};

		AsyncTaskExecutor.getExecutor().execute(command);
	}

	/**
	 * @Title: setHttpErroHandler
	 * @Description: 设置http错误处理器
	 * @param @param httpErroHandler http错误处理器实例
	 * @return void
	 */
	public void setHttpErroHandler(HttpErroHandler httpErroHandler) {
		// Replacing the handler changes where errors go. Passing null makes checkNetWorkState
		// return false, so every later request is skipped.
		this.httpErroHandler = httpErroHandler;
	}

	/**
	 * Returns true only when an error handler is set and the network state is not 0. It runs on
	 * the caller's thread before each request.
	 */
	public boolean checkNetWorkState() {
		if (httpErroHandler == null) {
			return false;
		}

		// State 0 counts as no network. REQUEST_NO_NET then lets httpErroHandler notify the
		// context or show a toast.
		switch (NetUtil.getNetworkState(context.get())) {
		case 0:// 没有网络
			httpErroHandler.sendEmptyMessage(HttpErroHandler.REQUEST_NO_NET);
			return false;
		default:
			// For any other state, a context that implements the callback is told the network is
			// normal, once per request.
			if (context.get() != null && context.get() instanceof NetWorkStatesCallback) {
				NetWorkStatesCallback call = (NetWorkStatesCallback) context.get();
				call.onInternetWorkNormal();
			}
			return true;
		}
	}

	/**
	 * Must be set before WAIT_ON arrives for the dialog to show. Clearing it later does not hide a
	 * dialog that is already open.
	 */
	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
	}

	/**
	 * Lets callers drive the same dialog for their own work; waitOn still respects
	 * showProgressBar.
	 */
	public void waitOn() {
		handler.sendEmptyMessage(WAIT_ON);
	}

	public void waitOff() {
		handler.sendEmptyMessage(WAIT_OFF);
	}
}
