package com.mellatro.student;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mellatro.student.common.plugin.BackPressPlugin;
import com.mellatro.student.module.upgrade.action.VersionManager;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * Starts the app as its launcher does, with the app's servers (their names resolve to 127.0.0.1
 * through src/test/resources/hosts) played by a MockWebServer on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String APP_VERSION = "1.0.0.0";
	protected static final String UPGRADE_PATH = "/Home/MobileVersion/JRAndroidUpd";

	protected MockWebServer server;
	/** Replies by path (without the query); any other path answers 404. */
	protected final Map<String, MockResponse> replies = new HashMap<>();

	@Before
	public void resetAndServe() throws IOException {
		// Static fields outlive a test in the same JVM, so each is nulled before the app starts
		// again; otherwise a test would see the previous test's VersionManager, EventBus
		// subscribers or registered back-press callback.
		ReflectionHelpers.setStaticField(VersionManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ReflectionHelpers.setStaticField(BackPressPlugin.class, "sCallbackContext", null);
		// acceptEvent is a plain static flag, not one of the fields nulled above, so it is reset
		// by hand.
		BackPressPlugin.acceptEvent = false;
		// Every test starts with an upgrade reply whose version equals APP_VERSION; a test that
		// wants another version calls replyUpgrade again before starting the app.
		replyUpgrade(APP_VERSION, null);
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// The query string is cut off before lookup, so a request for /a?x=1 finds the
				// reply stored under /a.
				MockResponse reply = replies.get(request.getPath().split("\\?")[0]);
				return reply != null ? reply : new MockResponse().setResponseCode(404);
			}
		});
		// Port 80 is the default HTTP port, so URLs that name no port reach this server once their
		// host resolves to 127.0.0.1.
		server.start(InetAddress.getByName("127.0.0.1"), 80);
	}

	@After
	public void stopServer() throws IOException {
		server.shutdown();
	}

	protected void reply(String path, String body) {
		replies.put(path, new MockResponse().setBody(body));
	}

	protected void replyUpgrade(String version, String resourcesUrl) {
		reply(UPGRADE_PATH, "{\"result\":\"00000000\",\"result_rows\":{\"version\":\"" + version
				+ "\",\"version_type\":\"install\",\"resources_url\":\"" + resourcesUrl + "\"}}");
	}

	/** The launcher's intent, resolved through the manifest. */
	protected MainActivity startMain() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	protected static CordovaWebView webView(MainActivity activity) {
		// appView is read by reflection, so the name must match MainActivity's field or the lookup
		// fails at run time.
		return ReflectionHelpers.getField(activity, "appView");
	}

	/** The plugin as Cordova's PluginManager loads it from config.xml. */
	protected static CordovaPlugin plugin(MainActivity activity, String service) {
		return webView(activity).getPluginManager().getPlugin(service);
	}

	/** Calls the plugin as PluginManager.exec does, with the page's raw arguments. */
	protected static Answer call(CordovaPlugin plugin, String action, String rawArgs) throws JSONException {
		Answer answer = new Answer();
		// execute returns whether the action was recognised, and results the plugin sends land in
		// the Answer's list, so a test can check both.
		answer.handled = plugin.execute(action, rawArgs, answer);
		return answer;
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	protected static void await(BooleanSupplier condition) {
		// Polls for at most 10 s. Each round idles the main looper so posted callbacks run, then
		// checks the condition, then sleeps 20 ms so worker threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	/** What a plugin answers the page. */
	public static class Answer extends CallbackContext {
		public boolean handled;
		public final List<PluginResult> results = new ArrayList<>();

		Answer() {
			// The callback id is fixed and no web view is given, because sendPluginResult is
			// overridden and never forwards a result to a page.
			super("test", null);
		}

		@Override
		public void sendPluginResult(PluginResult result) {
			results.add(result);
		}

		public PluginResult last() {
			// Throws if nothing has been sent yet, so callers racing a background answer wait for
			// a non-empty list first.
			return results.get(results.size() - 1);
		}
	}
}
