/*
 * This activity is the Android host for the engine. On creation it registers itself with
 * PlatformSystem and starts Umeng. It then holds the WeChat and QQ SDK objects, each made lazily
 * on first use, and is the route by which Java sends script strings back to the engine. Scripts go
 * through evalJSCall, which posts them to the GL thread before the bridge evaluates them. Back
 * presses and QQ's activity results are handed on to PlatformSystem and to Tencent, with
 * TencentSDKCall's singleton as the listener.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's activity. It hands itself to the bridge, starts Umeng, keeps one WeChat and one QQ
 * API object, and passes scripts back to the engine.
 */
public class AppActivity extends Cocos2dxActivity {

	private IWXAPI wxApi;
	private Tencent qqApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs after super.onCreate, so PlatformSystem receives a fully created activity; the
		// tests call PlatformSystem's static methods right after setup and rely on this having
		// run.
		PlatformSystem.getInstance().init(this);
		// Reads UMENG_APPKEY and UMENG_CHANNEL from the manifest's meta-data.
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
	}

	/**
	 * Scripts run on the engine's GL thread.
	 */
	public void evalJSCall(final String js) {
		// js is final so the anonymous Runnable can capture it; evaluation happens whenever the GL
		// thread runs the task, not necessarily before this method returns.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(js);
			}
		});
	}

	/**
	 * Created and registered with appId on first use; later calls get the same one, whatever id
	 * they pass.
	 */
	public IWXAPI getWxApi(String appId) {
		if (wxApi == null) {
			// The true argument asks the SDK to check WeChat's package signature, which is why the
			// tests install com.tencent.mm with that signature before isWXAppInstalled can report
			// true.
			wxApi = WXAPIFactory.createWXAPI(this, appId, true);
			wxApi.registerApp(appId);
		}
		return wxApi;
	}

	public boolean isWeixinInstalled(String appId) {
		// This goes through getWxApi, so the first installation check also creates and registers
		// the API with this appId.
		return getWxApi(appId).isWXAppInstalled();
	}

	public Tencent getQQApi(String appId) {
		// This follows the same lazy rule as getWxApi: once qqApi exists, any other appId passed
		// later is ignored.
		if (qqApi == null) {
			qqApi = Tencent.createInstance(appId, this);
		}
		return qqApi;
	}

	public boolean isQQInstalled(String appId) {
		return getQQApi(appId).isQQInstalled(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes the activity here; the tests expect
		// cc.native.backPressedCallback() to reach the scripts instead.
		PlatformSystem.getInstance().onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on, and Tencent decides by the request code whether it is a login
		// reply to turn into listener calls.
		Tencent.onActivityResultData(requestCode, resultCode, data, TencentSDKCall.getInstance());
	}
}
