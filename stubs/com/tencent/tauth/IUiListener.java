// Stand-in for the QQ Connect SDK's listener (the SDK is not served on any reachable registry).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
