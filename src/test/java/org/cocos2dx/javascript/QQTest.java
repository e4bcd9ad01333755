/*
 * These tests drive QQ through PlatformSystem and Tencent. install fakes the QQ package, and a
 * login appears as an activity started for a result. receiveResult then feeds QQ's reply back
 * through AppActivity.onActivityResult, and the test reads the scripts that result.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class QQTest extends AppTestBase {

	@Test
	public void checkQQInstalledAsksForQQ() {
		// The package is not installed yet, so isQQInstalled's package lookup throws and gives
		// false.
		assertFalse(PlatformSystem.checkQQInstalled("1101"));
		install(Tencent.QQ_PACKAGE);
		assertTrue(PlatformSystem.checkQQInstalled("1101"));
	}

	@Test
	public void tencentLoginGivesQQsResponseOrNothing() {
		install(Tencent.QQ_PACKAGE);
		// There are three rounds. OK with JSON gives that JSON as the callback's argument, while a
		// cancel and an OK without a response both give an empty callback.
		int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
		String[] responses = {"{\"openid\":\"o1\"}", null, null};
		for (int i = 0; i < results.length; i++) {
			PlatformSystem.tencentLoginWithAppId("1101");
			ShadowActivity.IntentForResult login = shadowOf(app).getNextStartedActivityForResult();
			assertEquals("1101", login.intent.getStringExtra("app_id"));
			assertEquals("all", login.intent.getStringExtra("scope"));
			// receiveResult answers that started activity with its own request code, which is how
			// Tencent recognizes the reply as its login.
			shadowOf(app).receiveResult(login.intent, results[i], new Intent().putExtra(Tencent.KEY_RESPONSE, responses[i]));
		}
		assertEquals(Arrays.asList("cc.native.tencentLoginCallback(\"{\\\"openid\\\":\\\"o1\\\"}\")",
				"cc.native.tencentLoginCallback()", "cc.native.tencentLoginCallback()"), scripts());
	}

	@Test
	public void registerQQAppKeepsTheSessionForLogin() {
		install(Tencent.QQ_PACKAGE);
		// The openid, token and expiry given to registerQQApp must travel on the next login intent
		// as its extras.
		PlatformSystem.registerQQApp("1101", "o1", "token1", "7776000");
		PlatformSystem.tencentLoginWithAppId("1101");
		Intent login = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals("o1", login.getStringExtra("openid"));
		assertEquals("token1", login.getStringExtra("access_token"));
		assertEquals("7776000", login.getStringExtra("expires_in"));
	}

	@Test
	public void quotesAndBackslashesStayOneStringLiteral() {
		install(Tencent.QQ_PACKAGE);
		PlatformSystem.tencentLoginWithAppId("1101");
		// The response holds an escaped quote and a backslash, and the script must still contain
		// them inside a single JS string literal.
		Intent data = new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"nickname\":\"a\\\"b\\\\c\"}");
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		String script = scripts().get(0);
		// Between the quotes the regex allows only characters that are neither a quote nor a
		// backslash, or a backslash followed by any character. An unescaped quote or a lone
		// trailing backslash therefore fails to match.
		assertTrue(script, script.matches("cc\\.native\\.tencentLoginCallback\\(\"([^\"\\\\]|\\\\.)*\"\\)"));
	}
}
