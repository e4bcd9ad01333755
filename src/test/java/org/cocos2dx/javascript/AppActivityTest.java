/*
 * These Robolectric tests cover AppActivity's launch and PlatformSystem's device helpers. Each
 * test starts from the fresh activity that AppTestBase builds and checks either return values,
 * shadowed system services, or the scripts the bridge logged.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

public class AppActivityTest extends AppTestBase {

	@Test
	public void launcherStartsAppActivityWithTheBridgeWired() {
		// The manifest's launcher must be AppActivity. A default SendMessageToWX.Resp has errCode
		// 0, so the share callback proves the bridge is wired by delivering the string "0".
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		WxSDKCall.getInstance().handleWechatShareResp(new SendMessageToWX.Resp());
		assertEquals(Arrays.asList("cc.native.wechatShareCallback(\"0\")"), scripts());
	}

	@Test
	public void backKeyReachesTheScripts() {
		// This calls the override directly; no key event is involved.
		app.onBackPressed();
		assertEquals(Arrays.asList("cc.native.backPressedCallback()"), scripts());
	}

	@Test
	public void fetchUUIDPutsAndroidIdHighAndImeiAboveSerialLow() {
		// "1", "2" and "3" hash to 0x31, 0x32 and 0x33.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1");
		ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
		telephony.setDeviceId("2");
		telephony.setSimSerialNumber("3");
		// In the expected value, the ANDROID_ID hash 0x31 fills the high 64 bits
		// (00000000-0000-0031). The low 64 bits hold the IMEI hash 0x32 in their upper 32 bits and
		// the SIM serial hash 0x33 in their lower 32 bits.
		assertEquals("00000000-0000-0031-0000-003200000033", PlatformSystem.fetchUUID());
		// "12345678" hashes to the negative 0x910e0084, which must not spill into the IMEI half.
		telephony.setSimSerialNumber("12345678");
		// If the negative int were sign-extended before being combined, the low half's upper 32
		// bits would become ffffffff and erase 0x32. The expected 00000032910e0084 rules that out.
		assertEquals("00000000-0000-0031-0000-0032910e0084", PlatformSystem.fetchUUID());
	}

	@Test
	public void doVibrateRunsTheVibratorForThatLong() {
		// ShadowVibrator records whether a vibration is running and for how many milliseconds, so
		// no device is needed.
		PlatformSystem.doVibrate(300);
		ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
	}

	@Test
	public void getIPAddressGivesANonLoopbackAddressOfThisMachine() throws Exception {
		String ip = PlatformSystem.getIPAddress();
		// An empty string means no address was found, and then nothing is checked, so the test
		// passes on machines without a usable interface.
		if (!ip.isEmpty()) {
			InetAddress address = InetAddress.getByName(ip);
			assertFalse(address.isLoopbackAddress());
			// getByInetAddress returns null when no local interface carries the address, so a
			// non-null result shows the address belongs to this machine.
			assertNotNull(NetworkInterface.getByInetAddress(address));
		}
	}

	@Test
	public void checkWeixinInstalledNeedsWeChatWithItsSignature() throws Exception {
		// Nothing named com.tencent.mm is installed yet. installWeChat then adds that package with
		// the signature the SDK checks.
		assertFalse(PlatformSystem.checkWeixinInstalled("wx1"));
		installWeChat();
		assertTrue(PlatformSystem.checkWeixinInstalled("wx1"));
	}
}
