// Stand-in for the Cocos2d-x engine's script bridge, which no registry serves. There is no script
// engine here, so each script that the app hands on is logged under this class's tag.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static final String TAG = "Cocos2dxJavascriptJavaBridge";

	public static void evalString(String value) {
		Log.i(TAG, value);
	}
}
