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

/** The README's start command: the app in its host, printing what the web view loaded. */
public class StartTest extends AppTest {

	@Test
	public void startsJingRuiAppThenLoadsBundledPage() {
		MainActivity main = startMain();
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
}
