/*
 * Drives HttpManager against AppTest's MockWebServer through a host that resolves to 127.0.0.1.
 * Screen is a context that records network-state callbacks, and Result records a callback's string
 * and whether it ran on the main looper; awaited pumps the looper until a value arrives. One test
 * walks each request kind and checks what the server received. The other checks that server
 * errors, a refused connection and a missing network reach the user as toasts or Screen callbacks.
 */
package com.mellatro.student.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mellatro.student.AppTest;
import com.mellatro.student.common.util.Preferences;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;

public class HttpManagerTest extends AppTest {
	/**
	 * No port is given, so requests go to port 80, where AppTest's server listens.
	 */
	private static final String BASE = "http://student.learnapp.example";

	/** A screen that hears the network states. */
	static class Screen extends ContextWrapper implements HttpManager.NetWorkStatesCallback {
		boolean noInternet;
		String timedOut;

		Screen() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void onInternetWorkNormal() {
		}

		@Override
		public void onNoInternet() {
			noInternet = true;
		}

		@Override
		public void onRequestTimeOut(String url) {
			timedOut = url;
		}
	}

	static class Result extends HttpManager.CallbackInterface {
		/**
		 * The fields are volatile so a write from any thread is seen by await's polling loop.
		 */
		volatile String value;
		volatile boolean onMainThread;

		@Override
		public void callback(String result) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			value = result;
		}
	}

	private static Result awaited(Result result) {
		await(() -> result.value != null);
		return result;
	}

	@Test
	public void eachCallReachesTheServer() throws Exception {
		Screen screen = new Screen(); // HttpManager holds its screen weakly
		HttpManager http = new HttpManager(screen);
		reply("/get", "got");
		Result get = new Result();
		http.getAysn(BASE + "/get", get);
		assertEquals("got", awaited(get).value);
		assertTrue(get.onMainThread);
		// takeRequest returns requests in arrival order, so each takeRequest below matches the
		// call just awaited.
		assertEquals("/get", server.takeRequest().getPath());

		Preferences.put("token", "T1");
		// The double-brace Result issues the call with itself as the callback in one expression.
		// jGetAysn is expected to send the stored token T1 in the Mgr header.
		awaited(new Result() {{ http.jGetAysn(BASE + "/get", this); }});
		assertEquals("T1", server.takeRequest().getHeader("Mgr"));

		HashMap<String, String> params = new HashMap<>();
		params.put("name", "a b");
		awaited(new Result() {{ http.postAysn(BASE + "/get", params, this); }});
		RecordedRequest post = server.takeRequest();
		assertEquals("POST", post.getMethod());
		// The space in "a b" must be form-encoded as %20, not as a plus sign.
		assertEquals("name=a%20b", post.getUtf8Body());

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.txt");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("file body");
		}
		awaited(new Result() {{ http.upload(BASE + "/get", this, new File[] { file }, new String[] { "doc" }, params); }});
		String multipart = server.takeRequest().getUtf8Body();
		assertTrue(multipart, multipart.contains("name=\"name\"") && multipart.contains("a b"));
		assertTrue(multipart, multipart.contains("name=\"doc\";filename=\"up.txt\"") && multipart.contains("file body"));

		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down/got.txt");
		http.downloadFile(BASE + "/get", saved.getPath());
		// downloadFile takes no callback, so the test waits until the file holds the 3 bytes of
		// "got".
		await(() -> saved.length() == 3);
		assertEquals("got", new String(Files.readAllBytes(saved.toPath())));
		// timedOut is still null, which shows none of the calls above was reported as a timeout.
		assertEquals(null, screen.timedOut);
	}

	@Test
	public void failuresReachTheScreen() {
		Screen screen = new Screen();
		HttpManager http = new HttpManager(screen);
		// The reply goes straight into replies because reply() only sets a body with the default
		// 200 code.
		replies.put("/fail", new MockResponse().setResponseCode(500).setBody("boom"));
		http.getAysn(BASE + "/fail", new Result());
		await(() -> "服务异常 500".equals(ShadowToast.getTextOfLatestToast()));

		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down/missing.txt");
		// /missing has no reply, so the dispatcher answers 404 and no file may be created.
		http.downloadFile(BASE + "/missing", saved.getPath());
		await(() -> "服务异常 404".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(saved.exists());
		Result uploaded = new Result();
		HashMap<String, String> params = new HashMap<>();
		params.put("name", "a");
		// With empty file and name arrays, only the form field is sent; on the 500 reply the
		// callback never gets a value.
		http.upload(BASE + "/fail", uploaded, new File[0], new String[0], params);
		await(() -> "服务异常 500".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(uploaded.value);

		// Nothing listens on port 1, so the connection is refused; the app reports this through
		// onRequestTimeOut with the same URL and a toast.
		String refused = "http://student.learnapp.example:1/x";
		http.getAysn(refused, new Result());
		await(() -> refused.equals(screen.timedOut));
		assertEquals("请求超时", ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, HttpManager is expected to call onNoInternet on the screen.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		http.getAysn(BASE + "/get", new Result());
		await(() -> screen.noInternet);
	}
}
