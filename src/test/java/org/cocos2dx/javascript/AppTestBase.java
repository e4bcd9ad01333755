/*
 * This base class for the Robolectric tests builds a fresh AppActivity through its whole lifecycle
 * before each test. It also offers helpers that read the scripts handed to the engine and that
 * install fake packages into the shadowed PackageManager. scripts() reads ShadowLog without
 * clearing it, so a second call within a test returns the earlier scripts again.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts AppActivity from the manifest, and reads the scripts that reached the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppActivity app;

	@Before
	public void startApp() {
		// setup() drives the activity through create, start and resume, so onCreate has registered
		// it with PlatformSystem before any test body runs.
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	static List<String> scripts() {
		// Pending main-looper tasks run first, because evalJSCall posts scripts through
		// runOnUiThread and they may still be queued.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> scripts = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
			scripts.add(item.msg);
		}
		return scripts;
	}

	protected void install(String packageName, Signature... signatures) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = signatures;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** WeChat: a package com.tencent.mm bearing the signature that the SDK checks. */
	protected void installWeChat() throws Exception {
		// The field is read by reflection with access forced, so the fake WeChat carries exactly
		// the signature the SDK compares against.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		install("com.tencent.mm", new Signature((String) signature.get(null)));
	}
}
