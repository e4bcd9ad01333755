/*
 * Receives WeChat SDK callbacks in their own activity. It registers an API with
 * PlatformSystem.wxAppId, gives the SDK each incoming intent, and sends login and share responses
 * to WxSDKCall, which forwards them to script. Requests from WeChat are ignored. Intents the SDK
 * rejects, or that throw, close the activity at once.
 */
package com.vallenix.circuitx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.PlatformSystem;
import org.cocos2dx.javascript.WxSDKCall;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WXEntryActivity";

	private IWXAPI iwxapi;

	private void regToWx() {
		// wxAppId starts empty and is assigned in PlatformSystem.requestWechatLogin, so
		// registration here uses whatever id the last login request stored.
		iwxapi = WXAPIFactory.createWXAPI(this, PlatformSystem.wxAppId, true);
		iwxapi.registerApp(PlatformSystem.wxAppId);

		Log.i(TAG,"regToWx: wxAppId=" + PlatformSystem.wxAppId);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		regToWx();
		
		try{
			if(!iwxapi.handleIntent(this.getIntent(),this)){
				Log.i(TAG,"onCreate: 参数不合法!!!"); 
				this.finish();
			}
		}catch(final Exception e){
			e.printStackTrace(); 
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		iwxapi.handleIntent(data, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent() pointing at the newest callback rather than the one that
		// first launched the activity.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(final BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {
		//登录回调
		if(resp instanceof SendAuth.Resp){
			WxSDKCall.getInstance().handleWechatLoginResp((SendAuth.Resp) resp);
		} 
		//分享回调
		else if(resp instanceof SendMessageToWX.Resp) {
			WxSDKCall.getInstance().handleWechatShareResp((SendMessageToWX.Resp) resp);
		}
		// Finishes after every response, including types neither branch handles, so this relay
		// activity never stays open.
		finish();
	}
}
