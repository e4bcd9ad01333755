/*
 * These tests check that onCreate started Umeng and that events are counted, by reading the
 * SharedPreferences that the Umeng SDK writes.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class UmengTest extends AppTestBase {

	@Test
	public void umengIsStartedAndCountsEvents() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
		PlatformSystem.umLogin("uid1", "wechat");
		PlatformSystem.umEnterScene("menu");
		PlatformSystem.umEventCounter("level_up", "3");
		PlatformSystem.umLeaveScene("menu");
		PlatformSystem.umLogout();
		// The count is written later, so the loop polls up to 100 times at 100 ms (about 10 s),
		// idling the main looper each round.
		for (int i = 0; i < 100 && prefs.getInt("ekvc", 0) == 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, prefs.getInt("ekvc", 0));
		// The app key comes from the manifest's meta-data, so seeing it stored shows that
		// UMConfigure.init ran.
		assertEquals("placeholder-appkey", app.getSharedPreferences("umeng_common_config", Context.MODE_PRIVATE).getString("appkey", null));
	}
}
