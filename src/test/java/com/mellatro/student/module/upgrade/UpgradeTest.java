/*
 * Robolectric tests that drive the app's upgrade and download screens against a mock web server,
 * whose per-path replies come from the AppTest base class. The upgrade tests start MainActivity,
 * wait for the upgrade dialog and tap its button. They then run the VersionActivity it started
 * until it finishes, and check the files written under the student folder and the activity started
 * next. Other tests start VersionActivity or DownloadActivity from hand-built intents. Another
 * test triggers the version check from the page through VersionPlugin.
 */
package com.mellatro.student.module.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanraria.common.widget.CustomDialog;
import com.mellatro.student.AppTest;
import com.mellatro.student.MainActivity;
import com.mellatro.student.R;
import com.mellatro.student.module.download.DownloadActivity;
import com.mellatro.student.module.upgrade.model.VersionInfo;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

public class UpgradeTest extends AppTest {
	/**
	 * Root of the expected files on external storage; every file assertion is relative to it.
	 */
	private final File student = new File(Environment.getExternalStorageDirectory(), "mellatro/student");

	/**
	 * Builds a one-entry archive in memory, with the entry name taken as given, so "../x" yields
	 * an entry that points outside its folder. Closing the stream in try-with-resources before
	 * toByteArray writes the archive's end records; without that the bytes would not form a
	 * complete zip.
	 */
	private static byte[] zip(String entry, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	private void serve(String path, byte[] body) {
		replies.put(path, new MockResponse().setBody(new Buffer().write(body)));
	}

	/** Waits for the upgrade dialog of the started app and taps its button. */
	private Intent tapUpgrade(MainActivity main, String message) {
		// The dialog only appears after the version reply arrives, so this polls for it rather
		// than reading the latest dialog at once.
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_positive).performClick();
		// Returns the intent the positive button started, which callers then pass to runToEnd.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * setup takes the activity through create, start and resume. Waiting for isFinishing means its
	 * result code and next started activity are set before they are read.
	 */
	private static <T extends Activity> T runToEnd(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		await(activity::isFinishing);
		return activity;
	}

	@Test
	public void resourceUpgradeFromStartLoadsNewBundle() throws Exception {
		replyUpgrade("1.0.0.1", "http://www.learnapp.example/www.zip");
		serve("/www.zip", zip("www/index.html", "<p>1.0.0.1</p>"));
		Intent upgrade = tapUpgrade(startMain(), "发现新版本1.0.0.1");
		assertEquals(VersionActivity.class.getName(), upgrade.getComponent().getClassName());

		Intent reopen = shadowOf(runToEnd(VersionActivity.class, upgrade)).getNextStartedActivity();
		// The version record is expected to hold two lines: "1", then the new version.
		assertEquals("1\n1.0.0.1\n", new String(Files.readAllBytes(new File(student, "html/version.jrp").toPath()), "UTF-8"));
		// The bundle is unpacked into a folder named after the version, keeping the entry's own
		// path inside it.
		File page = new File(student, "html/jrstudent_1.0.0.1/www/index.html");
		assertEquals("<p>1.0.0.1</p>", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
		// Reopening MainActivity with the intent that VersionActivity started shows that the web
		// view now loads the new page by file URL.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
		assertEquals("file://" + page, shadowOf((WebView) webView(again).getView()).getLastLoadedUrl());
	}

	@Test
	public void bundleEntryOutsideItsFolderWritesNothing() throws Exception {
		// Skips the dialog and gives VersionActivity the extras a tapped dialog would carry; type
		// 1 selects a resource bundle.
		serve("/www.zip", zip("../x", "outside"));
		Intent upgrade = new Intent(RuntimeEnvironment.getApplication(), VersionActivity.class)
				.putExtra("type", 1).putExtra("info", new VersionInfo("1.0.0.1", 1))
				.putExtra("url", "http://www.learnapp.example/www.zip");
		runToEnd(VersionActivity.class, upgrade);
		assertEquals("资源包解压失败", ShadowToast.getTextOfLatestToast());
		// A failed unpack must leave neither the escaped file nor a version record behind.
		assertFalse(new File(student, "html/x").exists());
		assertFalse(new File(student, "html/version.jrp").exists());
	}

	@Test
	public void apkUpgradeDownloadsAndOpensInstaller() throws Exception {
		replyUpgrade("2.0.0.0", "http://www.learnapp.example/app.apk");
		serve("/app.apk", "apk".getBytes());
		Intent upgrade = tapUpgrade(startMain(), "发现新版本2.0.0.0");
		// Type 2 marks an apk upgrade, against type 1 for a resource bundle.
		assertEquals(2, upgrade.getIntExtra("type", 0));

		Intent install = shadowOf(runToEnd(VersionActivity.class, upgrade)).getNextStartedActivity();
		File apk = new File(student, "html/download/jrzx.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals("apk".getBytes(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void checkVersionFromPageTellsLatestOrServerError() throws Exception {
		MainActivity main = startMain();
		// Lets the startup check make its one request first, so the dialog read next answers
		// checkUpgrade.
		await(() -> server.getRequestCount() == 1);
		call(plugin(main, "VersionPlugin"), "checkUpgrade", "[]");
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog latest = ShadowDialog.getLatestDialog();
		assertEquals("已经是最新版本", ((TextView) latest.findViewById(R.id.dialog_message)).getText().toString());
		latest.findViewById(R.id.dialog_negative).performClick();
		assertFalse(latest.isShowing());

		// A result other than the success code ends in a toast instead of a dialog.
		reply(UPGRADE_PATH, "{\"result\":\"99999999\",\"res_info\":\"busy\"}");
		call(plugin(main, "VersionPlugin"), "checkUpgrade", "[]");
		await(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadActivitySavesWholeFileOrCancels() throws Exception {
		// A fixed seed gives the same 50000 bytes on every run, so the saved file can be compared
		// byte for byte.
		byte[] body = new byte[50000];
		new java.util.Random(1).nextBytes(body);
		serve("/file.bin", body);
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d/file.bin");
		Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
				.putExtra("url", "http://www.learnapp.example/file.bin").putExtra("savePath", saved.getPath());
		assertEquals(Activity.RESULT_OK, shadowOf(runToEnd(DownloadActivity.class, download)).getResultCode());
		assertArrayEquals(body, Files.readAllBytes(saved.toPath()));

		// The same intent is reused, with putExtra replacing the URL. No reply is served for
		// "/missing", and port 1 is unreachable, so both runs end with RESULT_CANCELED.
		download.putExtra("url", "http://www.learnapp.example/missing");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(runToEnd(DownloadActivity.class, download)).getResultCode());
		download.putExtra("url", "http://www.learnapp.example:1/file.bin");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(runToEnd(DownloadActivity.class, download)).getResultCode());
	}
}
