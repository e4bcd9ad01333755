// Stand-in for the QQ Connect SDK's entry point (the SDK is not served on any reachable registry,
// and QQ sign-in is not rebuilt here). login asks the QQ app to sign in by starting its login
// activity for a result; onActivityResultData turns QQ's reply into the listener's calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_LOGIN = QQ_PACKAGE + ".action.LOGIN";
	public static final int REQUEST_LOGIN = 11101;
	/** QQ's reply carries its JSON response under this extra. */
	public static final String KEY_RESPONSE = "key_response";

	private final String appId;
	private String openId;
	private String accessToken;
	private String expiresIn;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * This stub ignores the context and returns a new object on every call, whereas the QQ SDK
	 * keeps one shared instance and replaces it only when the app id changes.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public boolean isQQInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The restored session, if any, goes to QQ with the request. */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (!isQQInstalled(activity)) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
			return;
		}
		Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
				.putExtra("app_id", appId).putExtra("scope", scope).putExtra("openid", openId)
				.putExtra("access_token", accessToken).putExtra("expires_in", expiresIn);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
			return true;
		}
		JSONObject response = null;
		try {
			response = new JSONObject(data.getStringExtra(KEY_RESPONSE));
		} catch (Exception e) {
			// no reply data, or no JSON response in it
		}
		if (response != null) {
			listener.onComplete(response);
		} else {
			listener.onError(new UiError(resultCode, "QQ gave no response", null));
		}
		return true;
	}
}
