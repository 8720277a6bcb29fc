/*
 * Drives SocietyPlugin's share and authWeiXin actions from the page, and checks what the share SDK
 * classes record, which toasts appear and which server calls follow. share opens a popup grid of
 * Platform entries, and tap clicks one; whether sending proceeds depends on installed packages and
 * on the message's type, image and url. The authorization tests build WXEntryActivity from the
 * intent the plugin starts, then deliver a reply carrying the recorded state. They read the
 * resulting requests from the MockWebServer in order.
 */
package com.mellatro.student.common.plugin.society;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lanraria.share.R;
import com.lanraria.share.model.Platform;
import com.lanraria.share.view.SinaShareActivity;
import com.mellatro.student.AppTest;
import com.mellatro.student.MainActivity;
import com.mellatro.student.common.util.Preferences;
import com.mellatro.student.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocietyPluginTest extends AppTest {
	private MainActivity main;
	private CordovaPlugin society;

	@Before
	public void startApp() {
		// These lists are static, so without clearing them, entries from an earlier test would be
		// counted.
		WXAPIFactory.SENT.clear();
		Tencent.QQ_SHARES.clear();
		WeiboShareSDK.SENT.clear();
		main = startMain();
		society = plugin(main, "SocietyPlugin");
	}

	/**
	 * Registering a PackageInfo with the shadow package manager makes the app see that package as
	 * installed.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(main.getPackageManager()).installPackage(info);
	}

	/** Shares from the page; gives the grid of the popup, laid out. */
	private GridView share(String message) throws Exception {
		call(society, "share", "[" + message + "]");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Idling lets the popup lay out its grid, so child views exist for performItemClick.
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) popup.getContentView().findViewById(R.id.gridview1);
	}

	private static List<Platform> listed(GridView grid) {
		List<Platform> platforms = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			platforms.add((Platform) grid.getAdapter().getItem(i));
		}
		return platforms;
	}

	private static void tap(GridView grid, Platform platform) {
		int position = listed(grid).indexOf(platform);
		// The position is passed both as the index of the child view and as the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void webPageGoesToWeChatOnlyWhenInstalled() throws Exception {
		String page = "{\"type\":2,\"title\":\"T\",\"description\":\"D\",\"url\":\"http://www.learnapp.example/p\"}";
		GridView grid = share(page);
		// A web-page share with an http url lists every Platform value, in enum order.
		assertEquals(Arrays.asList(Platform.values()), listed(grid));
		tap(grid, Platform.WXChat);
		// Without com.tencent.mm installed, tapping WXChat only shows a toast and sends nothing.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.SENT.isEmpty());

		install("com.tencent.mm");
		// After the install, the same tap sends a SendMessageToWX.Req whose web-page object
		// carries the url, to the session scene.
		tap(share(page), Platform.WXChat);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals("http://www.learnapp.example/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	@Test
	public void qzoneNeedsHttpImageOrUrl() throws Exception {
		// QZone is offered for an http image or a type 2 message with a url. A file image in a
		// type 1 message excludes it, even with a url present.
		assertTrue(listed(share("{\"type\":1,\"image\":\"http://www.learnapp.example/a.jpg\"}")).contains(Platform.QZone));
		assertTrue(listed(share("{\"type\":2,\"url\":\"http://www.learnapp.example/p\"}")).contains(Platform.QZone));
		assertFalse(listed(share("{\"type\":1,\"image\":\"file:///sdcard/a.jpg\",\"url\":\"http://a\"}")).contains(Platform.QZone));
	}

	@Test
	public void weiboTextShareAndItsReply() throws Exception {
		install("com.sina.weibo");
		tap(share("{\"type\":0,\"title\":\"T\",\"description\":\"D\"}"), Platform.Sina);
		// A text share formats title T and description D as "#T# D" followed by three spaces, and
		// the exact padding is checked.
		assertEquals("#T# D   ", WeiboShareSDK.SENT.get(0).multiMessage.textObject.text);
		Intent waiting = shadowOf(main).getNextStartedActivity();
		assertEquals(SinaShareActivity.class.getName(), waiting.getComponent().getClassName());
		assertEquals("sina_app_key", waiting.getStringExtra("appKey"));
		// Delivering an ERR_OK response through newIntent shows the success toast and finishes
		// SinaShareActivity.
		ActivityController<SinaShareActivity> sina = Robolectric.buildActivity(SinaShareActivity.class, waiting).setup();
		sina.newIntent(new Intent(waiting).putExtra(BaseResponse.EXTRA_ERR_CODE, BaseResponse.ERR_OK));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sina.get().isFinishing());
	}

	@Test
	public void qqShareDecodesDataUriImage() throws Exception {
		install("com.tencent.mobileqq");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// The image is given as a data URI of base64 JPEG bytes. The QQ share must receive a local
		// file that decodes to the same 30x20 size.
		String image = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
		tap(share("{\"type\":1,\"image\":\"" + image + "\",\"url\":\"http://www.learnapp.example/p\"}"), Platform.QQChat);
		Bitmap shared = BitmapFactory.decodeFile(Tencent.QQ_SHARES.get(0).getString("imageLocalUrl"));
		assertEquals(30, shared.getWidth());
		assertEquals(20, shared.getHeight());
	}

	@Test
	public void unreadableImageSharesNoImageOrNoThumbnail() throws Exception {
		install("com.tencent.mm");
		install("com.sina.weibo");
		install("com.tencent.mobileqq");
		// As on a device: a file that is not there decodes to no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String missing = "file:///sdcard/missing.jpg";
		String broken = "data:image/png;base64,A"; // cut short: the decoder rejects it
		// In an image share (type 1), an unreadable image stops the share: the failure toast
		// appears and nothing is sent. ShadowToast.reset clears the first toast so the second
		// check cannot pass on it.
		tap(share("{\"type\":1,\"image\":\"" + missing + "\"}"), Platform.WXChat);
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(share("{\"type\":1,\"image\":\"" + broken + "\"}"), Platform.Sina);
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.SENT.isEmpty() && WeiboShareSDK.SENT.isEmpty());

		// In a web-page share (type 2), an unreadable image only drops the thumbnail. Both WXChat
		// taps still send, with null thumbData, and the Sina and QQChat shares go out without
		// thumbnail or imageLocalUrl.
		String web = "{\"type\":2,\"url\":\"http://www.learnapp.example/p\",\"image\":\"";
		tap(share(web + missing + "\"}"), Platform.WXChat);
		tap(share(web + broken + "\"}"), Platform.WXChat);
		tap(share(web + broken + "\"}"), Platform.Sina);
		tap(share(web + broken + "\"}"), Platform.QQChat);
		assertEquals(2, WXAPIFactory.SENT.size());
		for (Object sent : WXAPIFactory.SENT) {
			assertNull(((SendMessageToWX.Req) sent).message.thumbData);
		}
		assertNull(WeiboShareSDK.SENT.get(0).multiMessage.mediaObject.thumbData);
		assertFalse(Tencent.QQ_SHARES.get(0).containsKey("imageLocalUrl"));
	}

	/** The state of the auth request WXEntryActivity sent for the page's call. */
	private String state;

	/** Calls authWeiXin from the page; WXEntryActivity starts as the call asks. */
	private Answer authorize(String token) throws Exception {
		// authWeiXin starts an activity instead of sending the auth request itself. Building
		// WXEntryActivity from that intent makes it send the SendAuth.Req, whose state is kept for
		// the reply.
		Answer page = call(society, "authWeiXin", "[{\"token\":\"" + token + "\"}]");
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		state = ((SendAuth.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1)).state;
		// A reply is only accepted when it carries the state of its own request.
		assertTrue(state.startsWith("bundle_wx"));
		return page;
	}

	/** WeChat's reply, delivered to WXEntryActivity. */
	private void wechatReplies(int errCode, String code, String state) {
		Intent reply = new Intent(main, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
				.putExtra(WXAPIFactory.EXTRA_CODE, code).putExtra(WXAPIFactory.EXTRA_STATE, state);
		Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
	}

	private RecordedRequest request(String path) throws InterruptedException {
		RecordedRequest request;
		// Skips requests for other paths, such as the upgrade check made at start, until one under
		// path arrives. takeRequest blocks while none is queued.
		do {
			request = server.takeRequest();
		} while (!request.getPath().startsWith(path));
		return request;
	}

	private static PluginResult answered(Answer page) {
		// The answer follows background HTTP calls, so the looper is pumped until a result lands.
		await(() -> !page.results.isEmpty());
		return page.last();
	}

	@Test
	public void bindsWeChatAccount() throws Exception {
		reply("/Www/LoginAuth/getWxOpenid", "{\"result\":\"00000000\",\"result_rows\":{\"openid\":\"O\"}}");
		reply("/Www/LoginAuth/bindWxAccountByToken", "{\"result\":\"00000000\",\"result_rows\":{\"msg\":\"ok\"}}");
		Answer page = authorize("T");
		wechatReplies(BaseResp.ErrCode.ERR_OK, "C", state);
		// An OK reply with the matching state leads to two calls in order. getWxOpenid is called
		// with code C and wx_type 20, then bindWxAccountByToken with the returned openid O and the
		// page's token T in the Jrt header. The openid is also stored under uesr_open.
		assertEquals(PluginResult.Status.OK.ordinal(), answered(page).getStatus());
		assertEquals("O", Preferences.getString("uesr_open", null));
		assertEquals("/Www/LoginAuth/getWxOpenid?code=C&wx_type=20", request("/Www").getPath());
		RecordedRequest bind = request("/Www");
		assertEquals("/Www/LoginAuth/bindWxAccountByToken?openid=O&wx_type=20", bind.getPath());
		assertEquals("T", bind.getHeader("Jrt"));
	}

	@Test
	public void bindingAnswersRefusals() throws Exception {
		Answer page = authorize("T");
		// A reply with another state is ignored: nothing reaches the page and no openid is stored.
		wechatReplies(BaseResp.ErrCode.ERR_OK, "C", "bundle_wx_other");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.results.isEmpty());
		assertNull(Preferences.getString("uesr_open", null));
		// A user-cancel reply with the right state answers ERROR with the cancel message.
		wechatReplies(BaseResp.ErrCode.ERR_USER_CANCEL, null, state);
		PluginResult cancelled = answered(page);
		assertEquals(PluginResult.Status.ERROR.ordinal(), cancelled.getStatus());
		assertTrue(cancelled.getMessage(), cancelled.getMessage().contains("用户取消授权"));

		reply("/Www/LoginAuth/getWxOpenid", "{\"result\":\"00000000\",\"result_rows\":{\"openid\":\"O\"}}");
		// A non-zero result from the bind call reaches the page with the server's res_info text.
		reply("/Www/LoginAuth/bindWxAccountByToken", "{\"result\":\"10000001\",\"res_info\":\"已绑定其他账号\"}");
		page = authorize("T");
		wechatReplies(BaseResp.ErrCode.ERR_OK, "C", state);
		assertTrue(answered(page).getMessage().contains("已绑定其他账号"));
	}
}
