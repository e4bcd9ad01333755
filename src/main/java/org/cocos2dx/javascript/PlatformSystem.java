/*
 * Static entry points for script code, all going through a lazily created singleton. Its
 * AppActivity, stored by init, supplies the WeChat and QQ API objects, system services and the JS
 * evaluator. init must run before any method that reads theApp, or that method throws
 * NullPointerException. Login results come back asynchronously through WxSDKCall and
 * TencentSDKCall, which init also binds to the same activity.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class PlatformSystem {
	
	private static final String TAG = "PlatformSystem";
	
	private static PlatformSystem mInstance;
	private AppActivity theApp = null;

    /**
     * Shared with WXEntryActivity, which registers the WeChat SDK with this id when a response
     * arrives.
     */
    public static String wxAppId = "";
	public static String qqAppId = "";
	
	public static PlatformSystem getInstance() {
		if (mInstance == null) {
			mInstance = new PlatformSystem();
		}
		return mInstance;
	}


	/**
	 * 微信 SDK
	 */
	private void requestWechatLogin(String appId) {
		// Stored before sending so the callback activity can register with the same app id.
		wxAppId = appId;
		Log.d(TAG,"requestWechatLogin: appId = " + appId);
		IWXAPI api= theApp.getWxApi(appId);

		SendAuth.Req req = new SendAuth.Req();  
		req.scope = "snsapi_userinfo";
		// The state string is carried through the SDK request and returned with its response.
		req.state = "example_circuit";
		
		api.sendReq(req);
	}




	/**
	 * 腾讯SDK
	 */
	private void requestTencentLogin(String appId) {
		Tencent api=theApp.getQQApi(appId);
		// TencentSDKCall is the listener, so success, error and cancel all end in
		// cc.native.tencentLoginCallback.
		api.login(theApp, "all", TencentSDKCall.getInstance());
	}
	




	public void init(AppActivity app) {
		theApp = app;

		WxSDKCall.getInstance().init(app);
		TencentSDKCall.getInstance().init(app);
	}

	public void onBackPressed() {
		theApp.evalJSCall("cc.native.backPressedCallback()");
	}

	public static void registerWxApp(String appId) {
		// The returned API object is discarded; only the side effects of getWxApi matter here.
		getInstance().theApp.getWxApi(appId);
	}

	public static void wechatLoginWithAppId(String appId) {
		getInstance().requestWechatLogin(appId);
	}
		
	/**
	 * Restores a QQ session from previously saved credentials instead of running a new login.
	 */
	public static void registerQQApp(String appId,String openId,String accessToken,String expires) {
		Tencent qqPlatform = getInstance().theApp.getQQApi(appId);
		qqPlatform.setOpenId(openId);
		qqPlatform.setAccessToken(accessToken,expires);
	}
	
	public static void tencentLoginWithAppId(String appId) {
		getInstance().requestTencentLogin(appId);
	}

    public static void wechatShareBy(String content){
		WxSDKCall.getInstance().shareBy(content);
	}

	public static void tencentShareBy(String content){
	}
	
	public static String fetchUUID(){ 
		// Builds an id from the Android ID, telephony device id and SIM serial; a null value
		// becomes the text "null" through the string concatenation, so the hash still works.
		TelephonyManager telephonyManager = (TelephonyManager) getInstance().theApp.getSystemService(Context.TELEPHONY_SERVICE);  
		String imei = "" + telephonyManager.getDeviceId(); 
		
		String androidId;
		
		String simSerial = "" + telephonyManager.getSimSerialNumber();                                      
		androidId = "" + Settings.Secure.getString(getInstance().theApp.getContentResolver(), Settings.Secure.ANDROID_ID);     
		// High 64 bits are the sign-extended Android ID hash; low 64 bits hold the device id hash
		// in the upper half and the SIM hash in the lower half. The 0xFFFFFFFFL mask matters: a
		// SIM hash of -1 would otherwise sign-extend to all ones and wipe the device id bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),((long) imei.hashCode() << 32) | (simSerial.hashCode() & 0xFFFFFFFFL));

		return deviceUuid.toString();
	}
	
	public static void doVibrate(int duration) {
		Vibrator vibrator = (Vibrator)getInstance().theApp.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is passed as milliseconds to the vibrator.
		vibrator.vibrate(duration);
	}
	
	public static String getIPAddress() {
		try {
			// Returns the first non-loopback address in enumeration order, which may be IPv4 or
			// IPv6; empty string when none exists or listing fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
			    NetworkInterface intf = en.nextElement();  
			    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
			        InetAddress inetAddress = enumIpAddr.nextElement();  
			        if (!inetAddress.isLoopbackAddress()) {  
			            return inetAddress.getHostAddress();  
			        }  
			    }  
			} 
		}catch (SocketException e) {
		}
		return "";
	}
	
	public static boolean checkQQInstalled(String appid) {
		return getInstance().theApp.isQQInstalled(appid);
	}
	
	public static boolean checkWeixinInstalled(String appid) {
		return getInstance().theApp.isWeixinInstalled(appid);
	}

	public static void umLogin(String uid, String provider) {
		// Umeng takes the provider first, the reverse of this method's parameter order.
		MobclickAgent.onProfileSignIn(provider, uid);
	}

	public static void umLogout() {
		MobclickAgent.onProfileSignOff();
	}

	public static void umEnterScene(String sceneName) {
		MobclickAgent.onPageStart(sceneName);
	}

	public static void umLeaveScene(String sceneName) {
		MobclickAgent.onPageEnd(sceneName);
	}

	public static void umEventBegin(String name, String id) {
	}

	public static void umEventEnd(String name, String id) {
	}

	public static void umEventCounter(String name, String id) {
		// name is sent as the event id and id as the second string argument, both counted against
		// the activity context.
		MobclickAgent.onEvent(getInstance().theApp,name,id);
	}
}
