/*
 * Calls each Cordova plugin that MainActivity loads, the way a page would, and checks its answers
 * and the dialogs, activities and files it produces. Each test starts MainActivity, looks up the
 * plugin by service name, calls it through AppTest.call and reads the PluginResult from the
 * Answer. Activity results are fed back with the activity shadow's receiveResult, and dialogs are
 * read through their dialog_message view. For the video test, MediaProvider is registered under
 * MediaStore's authority so that the capture step gets a content URI back.
 */
package com.mellatro.student.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.lanraria.common.widget.CustomDialog;
import com.mellatro.student.AppTest;
import com.mellatro.student.MainActivity;
import com.mellatro.student.R;
import com.mellatro.student.common.config.UrlConfig;
import com.mellatro.student.module.download.DownloadActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PluginsTest extends AppTest {

	private static String dialogMessage() {
		// Reads the message of the most recent dialog; this relies on that dialog's layout having
		// a dialog_message TextView.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void preferencePluginStoresAndReads() throws Exception {
		CordovaPlugin plugin = plugin(startMain(), "PreferencePlugin");
		// put takes one JSON object and stores each entry, here k1 and k2.
		Answer put = call(plugin, "put", "[{\"k1\":\"v1\",\"k2\":\"v2\"}]");
		assertTrue(put.handled);
		assertEquals(PluginResult.Status.OK.ordinal(), put.last().getStatus());
		Answer get = call(plugin, "get", "[{\"key\":\"k2\",\"default\":\"d\"}]");
		assertTrue(get.handled);
		assertEquals("v2", get.last().getStrMessage());
		// A key that was never stored yields the given default, d.
		assertEquals("d", call(plugin, "get", "[{\"key\":\"unset\",\"default\":\"d\"}]").last().getStrMessage());
		String first = "[{\"key\":\"student_first_start\"}]";
		// The first get of student_first_start answers true and the next one false, so reading the
		// key changes it.
		assertEquals("true", call(plugin, "get", first).last().getStrMessage());
		assertEquals("false", call(plugin, "get", first).last().getStrMessage());
		// execute returns false for an action the plugin does not know.
		assertFalse(call(plugin, "remove", "[]").handled);
	}

	@Test
	public void versionPluginAnswersVersionsAndBaseUrl() throws Exception {
		replyUpgrade("1.0.0.1", "http://www.learnapp.example/www.zip");
		CordovaPlugin plugin = plugin(startMain(), "VersionPlugin");
		assertEquals(APP_VERSION, call(plugin, "getVersionName", "[]").last().getStrMessage());
		assertEquals(UrlConfig.getBaseApiUrl(), call(plugin, "getBaseUrl", "[]").last().getStrMessage());
		// The upgrade check runs in the background. A CustomDialog appearing shows that its reply
		// has arrived, after which getNewestVersionName can answer 1.0.0.1.
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("1.0.0.1", call(plugin, "getNewestVersionName", "[]").last().getStrMessage());
	}

	@Test
	public void imagePluginEncodesPicture() throws Exception {
		MainActivity main = startMain();
		File picture = new File(main.getCacheDir(), "p.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 30x20 JPEG lets the test decode the plugin's output and compare sizes.
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		CordovaPlugin plugin = plugin(main, "ImagePlugin");
		String data = call(plugin, "toBase64", "[{\"path\":\"file://" + picture + "\"}]").last().getStrMessage();
		assertTrue(data.startsWith("data:image/jpeg;base64,"));
		// The part after the comma is decoded back into a bitmap, to show the base64 text carries
		// the whole image.
		byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
		Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(30, decoded.getWidth());
		assertEquals(20, decoded.getHeight());
		// With no argument object, the plugin answers ERROR with its missing-parameter message.
		PluginResult missing = call(plugin, "toBase64", "[]").last();
		assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
		assertEquals("缺少参数地址", missing.getStrMessage());
	}

	/** Android's media provider: it answers the scan that a file:// capture output asks for below SDK 30. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromParts("content", "//media/external/video/media/1", null));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void videoPluginRecordsThroughCameraAndListsByCertNo() throws Exception {
		// The provider is registered before startMain so it is in place when the plugin prepares
		// the capture output.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity main = startMain();
		CordovaPlugin plugin = plugin(main, "VideoPlugin");
		Answer recording = call(plugin, "recording", "[{\"certNo\":\"C1\"}]");
		// recording starts the capture for a result. The intent carries EXTRA_OUTPUT and also the
		// plain file path under the extra named path.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		String path = camera.getStringExtra("path");
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The file name is the certNo, an underscore and 14 digits, in a folder named after today
		// in yyyyMMdd form under mellatro/video.
		assertTrue(path, path.matches(root + "/mellatro/video/" + day + "/C1_\\d{14}\\.mp4"));

		new FileOutputStream(path).close(); // the camera writes a 2 s video of 64x48
		// ShadowMediaMetadataRetriever only knows what is registered for a path. Width, height,
		// duration and a frame at 1,000,000 microseconds (1 s) are set before the result is
		// delivered.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		JSONObject video = new JSONObject(recording.last().getStrMessage());
		// The thumbnail path mirrors the video path, with /video/ replaced by /thump/ and .mp4 by
		// .jpg.
		String thump = path.replace("/video/", "/thump/").replace(".mp4", ".jpg");
		assertEquals("file://" + path, video.getString("path"));
		assertEquals("file://" + thump, video.getString("thumpPath"));
		assertEquals(64, BitmapFactory.decodeFile(thump).getWidth());

		Answer cancelled = call(plugin, "recording", "[{\"certNo\":\"C1\"}]");
		// A cancelled capture arrives with no data intent, and the plugin answers the page with
		// its cancel message.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("用户取消", cancelled.last().getStrMessage());

		// getVideo finds a file made by hand in another day folder for C2. The array holds exactly
		// one entry, so C1's recording above is not listed for C2.
		new File(root + "/mellatro/video/20260101").mkdirs();
		new FileOutputStream(root + "/mellatro/video/20260101/C2_20260101120000.mp4").close();
		JSONArray c2 = new JSONArray(call(plugin, "getVideo", "[{\"certNo\":\"C2\"}]").last().getStrMessage());
		assertEquals(1, c2.length());
		assertTrue(c2.getJSONObject(0).getString("path").endsWith("/C2_20260101120000.mp4"));
	}

	@Test
	public void backPressGoesToRegisteredPageUntilSuper() throws Exception {
		MainActivity main = startMain();
		CordovaPlugin plugin = plugin(main, "BackPressPlugin");
		Answer registered = call(plugin, "register", "[]");
		// With a page registered, a back press sends an OK result with keepCallback set and leaves
		// the activity open.
		main.onBackPressed();
		assertEquals(PluginResult.Status.OK.ordinal(), registered.last().getStatus());
		assertTrue(registered.last().getKeepCallback());
		assertFalse(main.isFinishing());
		// super hands the back press to the activity, which finishes.
		call(plugin, "super", "[]");
		assertTrue(main.isFinishing());

		// A second activity shows what unRegister does: the earlier Answer receives nothing, and
		// back press finishes the activity.
		MainActivity next = startMain();
		Answer dropped = call(plugin(next, "BackPressPlugin"), "register", "[]");
		call(plugin(next, "BackPressPlugin"), "unRegister", "[]");
		next.onBackPressed();
		assertTrue(dropped.results.isEmpty());
		assertTrue(next.isFinishing());
	}

	@Test
	public void bankPluginOpensBankAppOrOffersDownload() throws Exception {
		MainActivity main = startMain();
		CordovaPlugin plugin = plugin(main, "BankPlugin");
		// Without the bank package installed, open asks in a dialog whether to download it.
		call(plugin, "open", "[{\"url\":\"http://bank/u\"}]");
		assertEquals("开通电子账户需下载重庆农村商业银行的应用(江鱼儿)，是否立即下载？", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// The positive button starts DownloadActivity for a result, with the APK url and a
		// savePath.
		Intent download = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("https://www.cqrcb.com/upload/files/CQRCB_MobileBank_android.apk", download.getStringExtra("url"));
		String savePath = download.getStringExtra("savePath");
		// A successful download result leads to an install intent for the saved file with the
		// package-archive MIME type.
		shadowOf(main).receiveResult(download, Activity.RESULT_OK, null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(savePath)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Once the package is installed in the shadow package manager, open launches its welcome
		// activity directly and passes the url under DIRECT_URL.
		PackageInfo bank = new PackageInfo();
		bank.packageName = "com.magicpoint.mobile.bank";
		shadowOf(main.getPackageManager()).installPackage(bank);
		call(plugin, "open", "[{\"url\":\"http://bank/u\"}]");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("com.froad.bank.module.login.WelcomeActivity", open.getComponent().getClassName());
		assertEquals("http://bank/u", open.getStringExtra("DIRECT_URL"));
	}

	@Test
	public void customPluginShowsDialogAndAnswersResult() throws Exception {
		CordovaPlugin plugin = plugin(startMain(), "CustomPlugin");
		Answer answer = call(plugin, "do", "[]");
		assertEquals("自定义插件调用成功", dialogMessage());
		// Results are fed with request code 125. An OK result answers the page with the data
		// extra, here x, and a cancelled one answers ERROR.
		plugin.onActivityResult(125, Activity.RESULT_OK, new Intent().putExtra("data", "x"));
		assertEquals("x", answer.last().getStrMessage());
		plugin.onActivityResult(125, Activity.RESULT_CANCELED, null);
		assertEquals(PluginResult.Status.ERROR.ordinal(), answer.last().getStatus());
	}
}
