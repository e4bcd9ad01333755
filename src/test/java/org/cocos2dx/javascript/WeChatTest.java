/*
 * These tests run the WeChat OpenSDK against a fake com.tencent.mm, which is installed before each
 * test with the signature the SDK checks. Outgoing requests are read back by rebuilding the SDK's
 * request objects from the extras of the activity that PlatformSystem started. Replies are sent
 * into WXEntryActivity as intents built the way WeChat builds them, and their outcome is read as
 * scripts. NATIVE graphics mode makes Bitmap encode and decode real pixels, which the size checks
 * depend on.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.vallenix.circuitx.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest extends AppTestBase {
	/**
	 * This holds the path of a 300x200 PNG in the cache directory, used both as the shared image
	 * and as the thumbnail source.
	 */
	private String picture;

	@Before
	public void installWeChatAndPicture() throws Exception {
		installWeChat();
		File file = new File(app.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality argument has no effect on PNG, which is lossless; only the 300x200 size
			// matters to the assertions.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picture = file.getPath();
	}

	@Test
	public void registerWxAppRegistersThatId() {
		PlatformSystem.registerWxApp("wx1");
		// Registration is sent as a broadcast rather than an activity start, and the first
		// broadcast must be this one.
		Intent register = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
		assertEquals("weixin://registerapp?appid=wx1", register.getStringExtra("_mmessage_content"));
	}

	@Test
	public void wechatLoginSendsAnAuthRequest() {
		PlatformSystem.wechatLoginWithAppId("wx2");
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		SendAuth.Req req = new SendAuth.Req(sent.getExtras());
		// Scope and state are joined into one assertion; the state sent with the request must be
		// "example_circuit".
		assertEquals("snsapi_userinfo example_circuit", req.scope + " " + req.state);
		// The login's appId is kept in PlatformSystem.wxAppId.
		assertEquals("wx2", PlatformSystem.wxAppId);
	}

	@Test
	public void wechatShareSendsTextImageAndLink() {
		// The keys are unquoted and the strings single-quoted, so the share JSON is parsed
		// leniently; sceneType 1 with shareType 1 is a text share.
		SendMessageToWX.Req req = share("{sceneType:1,shareType:1,text:'hello'}");
		assertEquals(1, req.scene);
		assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);

		// shareType 2 is an image share; the image data must be the full 300-pixel-wide picture,
		// not the thumbnail.
		req = share("{sceneType:0,shareType:2,image:'" + picture + "',thumb:'" + picture + "'}");
		assertEquals(0, req.scene);
		assertEquals(300, decode(((WXImageObject) req.message.mediaObject).imageData).getWidth());
		assertThumbnail(req);

		// shareType 32 is a link share, which carries a title, a description and a thumbnail
		// alongside the URL.
		req = share("{sceneType:2,shareType:32,title:'t',description:'d',thumb:'" + picture + "',link:'https://a.example/'}");
		assertEquals("2 https://a.example/ t d", req.scene + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl
				+ " " + req.message.title + " " + req.message.description);
		assertThumbnail(req);
	}

	@Test
	public void wechatShareSendsNothingForBadRequests() {
		// Each of these must start no activity: malformed JSON, a missing sceneType, a missing
		// shareType, an unknown shareType 7, and an image share whose thumbnail file does not
		// exist.
		for (String json : new String[] {"{not json", "{shareType:1,text:'x'}", "{sceneType:0,text:'x'}",
				"{sceneType:0,shareType:7,text:'x'}", "{sceneType:0,shareType:2,image:'" + picture + "',thumb:'/none.png'}"}) {
			assertNull(json, share(json));
		}
	}

	@Test
	public void loginReplyGivesTheCodeOrNothing() {
		SendAuth.Resp resp = new SendAuth.Resp();
		// The quote in the code checks escaping: it must reach the script as \" inside the string
		// literal.
		resp.code = "c\"1";
		// WXEntryActivity must finish itself once it has handled a reply.
		assertTrue(reply(resp).isFinishing());
		// User cancel, auth denied and a generic error all give an empty callback even though
		// resp.code is still set, so the error code alone decides the outcome.
		for (int error : new int[] {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM}) {
			resp.errCode = error;
			reply(resp);
		}
		assertEquals(Arrays.asList("cc.native.wechatLoginCallback(\"c\\\"1\")", "cc.native.wechatLoginCallback()",
				"cc.native.wechatLoginCallback()", "cc.native.wechatLoginCallback()"), scripts());
	}

	@Test
	public void shareReplyGivesTheErrorCode() {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
		assertTrue(reply(resp).isFinishing());

		// Started without WeChat's extras, the activity still finishes. A later newIntent carrying
		// a real reply must still be handled, and that produces the second script.
		ActivityController<WXEntryActivity> notFromWeChat = Robolectric.buildActivity(WXEntryActivity.class).setup();
		assertTrue(notFromWeChat.get().isFinishing());
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		notFromWeChat.newIntent(fromWeChat(resp));
		assertEquals(Arrays.asList("cc.native.wechatShareCallback(\"-3\")", "cc.native.wechatShareCallback(\"0\")"), scripts());
	}

	private SendMessageToWX.Req share(String json) {
		PlatformSystem.wechatShareBy(json);
		Intent sent = shadowOf(app).getNextStartedActivity();
		// This returns null when nothing was started, which the bad-request test relies on.
		return sent == null ? null : new SendMessageToWX.Req(sent.getExtras());
	}

	private static Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static void assertThumbnail(SendMessageToWX.Req req) {
		Bitmap thumb = decode(req.message.thumbData);
		// 128x72 does not keep the source's 3:2 ratio, so this size comes from PlatformSystem's
		// thumbnail rule rather than from an even scaling of 300x200.
		assertEquals("128x72", thumb.getWidth() + "x" + thumb.getHeight());
	}

	private static Activity reply(BaseResp resp) {
		// Each reply builds a fresh WXEntryActivity, the way a reply from WeChat launches it.
		return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
	}

	/** A reply as WeChat sends it: the response's bundle, with WeChat's token and checksum. */
	private static Intent fromWeChat(BaseResp resp) {
		Bundle extras = new Bundle();
		// toBundle writes the response into the extras, from which the SDK rebuilds it on the
		// receiving side.
		resp.toBundle(extras);
		String content = "weixin://sendresp?appid=wx1";
		// The same content, version and package go into their own extras and into the value
		// computed for _mmessage_checksum, so they must change together.
		int sdkVersion = 638067200;
		return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdkVersion)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", b.a(content, sdkVersion, "com.tencent.mm"))
				.putExtra("_wxapi_command_type", resp.getType());
	}
}
