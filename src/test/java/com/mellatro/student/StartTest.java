/*
 * Starts the app through AppTest and checks the launch. It checks the application class and which
 * page the web view loads, both without and with a stored bundle version file. It also checks that
 * an uncaught thread exception is written to crash.log and then passed on to the default handler
 * that was set before.
 */
package com.mellatro.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;

import com.mellatro.student.common.app.JingRuiApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The README's start command: the app in its host, printing what the web view loaded. */
public class StartTest extends AppTest {

	@Test
	public void startsJingRuiAppThenLoadsBundledPage() {
		MainActivity main = startMain();
		// The WebView shadow reports the last URL given to loadUrl, which shows what MainActivity
		// chose to display.
		String url = shadowOf((WebView) webView(main).getView()).getLastLoadedUrl();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("MainActivity loaded: " + url);
		assertTrue(RuntimeEnvironment.getApplication() instanceof JingRuiApp);
		assertEquals("file:///android_asset/www/index.html", url);
	}

	@Test
	public void loadsStoredBundleNewerThanApp() throws IOException {
		File html = new File(Environment.getExternalStorageDirectory(), "mellatro/student/html");
		html.mkdirs();
		try (FileWriter writer = new FileWriter(new File(html, "version.jrp"))) {
			writer.write("2\n1.0.0.1\n");
		}
		MainActivity main = startMain();
		assertEquals("file://" + html + "/jrstudent_1.0.0.1/www/index.html",
				shadowOf((WebView) webView(main).getView()).getLastLoadedUrl());
	}

	@Test
	public void crashIsLoggedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		try {
			// The recording handler is set before initImageLoader installs the app's handler, so
			// the app's handler finds it as the previous default to hand on to. The finally block
			// restores the original so later tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
			JingRuiApp app = (JingRuiApp) RuntimeEnvironment.getApplication();
			app.initImageLoader(); // where the app installs its handler
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// The uncaught handler runs on the crashing thread before it ends, so after join the
			// log has been written.
			crashing.join();
			String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8");
			assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
			assertEquals("boom", handedOn.get(0).getMessage());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
