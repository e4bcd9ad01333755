// Stand-in for the Cocos2d-x engine's activity, which no registry serves: a plain Activity with
// no GL view. There is no GL thread, so runOnGLThread runs the task on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(final Runnable runnable) {
		runOnUiThread(runnable);
	}
}
