package org.cocos2dx.javascript;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.apache.commons.text.StringEscapeUtils;

/**
 * One listener handles every QQ login outcome. Error and cancel both call tencentLoginCallback
 * with no argument.
 */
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
	public void onComplete(Object arg0) {
		Log.d(TAG,"TencentSDKCall.onComplete.........response:" + arg0.toString());

		// Unescaping and then re-escaping leaves exactly one level of JSON escaping. This keeps
		// the response a valid string literal inside the quotes.
		String arg0Escape = StringEscapeUtils.unescapeJson(arg0.toString());

		theApp.evalJSCall(String.format("cc.native.tencentLoginCallback(\"%s\")", StringEscapeUtils.escapeJson(arg0Escape)));
	}

	@Override
	public void onError(UiError arg0) {
		theApp.evalJSCall("cc.native.tencentLoginCallback()");
	}

	@Override
	public void onCancel() {
		theApp.evalJSCall("cc.native.tencentLoginCallback()");
	}

}
