/*
 * Receives QQ login results and turns each one into a cc.native.tencentLoginCallback call through
 * the activity set by init. On success the response text is the call's argument. On error or
 * cancel the call has no argument, so script treats a missing argument as failure.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.apache.commons.text.StringEscapeUtils;

public class TencentSDKCall implements IUiListener {
	
	private static final String TAG = "TencentSDKCall";
	
	private static TencentSDKCall mInstance;
	private AppActivity theApp = null;
	
	public static TencentSDKCall getInstance() {
		if (mInstance == null) {
			mInstance = new TencentSDKCall();
		}
		return mInstance;
	}

	public void init(AppActivity app) {
		theApp = app;
	}

	@Override
	public void onComplete(Object response) {
		Log.d(TAG,"TencentSDKCall.onComplete.........response:" + response.toString());

		// Unescaping and then escaping again leaves exactly one JSON escape level, so the text
		// fits inside the double-quoted JS argument.
		String unescapedResponse = StringEscapeUtils.unescapeJson(response.toString());

		theApp.evalJSCall(String.format("cc.native.tencentLoginCallback(\"%s\")", StringEscapeUtils.escapeJson(unescapedResponse)));
	}

	@Override
	public void onError(UiError error) {
		theApp.evalJSCall("cc.native.tencentLoginCallback()");
	}

	@Override
	public void onCancel() {
		theApp.evalJSCall("cc.native.tencentLoginCallback()");
	}

}
