/*
 * Each call is resolved by name among PlatformSystem's public methods and invoked statically. Only
 * int parameters are parsed from their string arguments. The log is cleared after each call is
 * printed, so every call shows only its own scripts.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * The app's start, with Robolectric as Android's host: starts the launcher activity that the
 * manifest names, then plays the game's scripts, running each call of -Dcalls (calls split by ';',
 * a method name and its arguments by spaces, the last argument taking the rest) as a PlatformSystem
 * static method, and prints its return value and each script the engine is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String launcher = launch.getComponent().getClassName();
		System.out.println("start: " + launcher);
		Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup();
		// An unset or empty property gives one empty call; no method is named "", so it prints ":
		// no such call".
		for (String call : System.getProperty("calls", "").trim().split("\\s*;\\s*")) {
			String[] nameAndArgs = call.split("\\s+", 2);
			Method method = null;
			// The last public method with a matching name wins, so overloads are not told apart by
			// their argument count.
			for (Method m : PlatformSystem.class.getMethods()) {
				if (m.getName().equals(nameAndArgs[0])) {
					method = m;
				}
			}
			if (method == null) {
				System.out.println(call + ": no such call");
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			// The split yields at most types.length pieces, so the last argument keeps the rest of
			// the line with its spaces; for a one-parameter method, "wechatShareBy {a: 1}" passes
			// "{a: 1}" whole.
			String[] args = nameAndArgs.length < 2 ? new String[0] : nameAndArgs[1].split("\\s+", types.length);
			Object[] values = new Object[types.length];
			// Missing arguments stay null, and a null for an int parameter makes invoke throw;
			// parameters of every other type receive the raw String.
			for (int i = 0; i < types.length && i < args.length; i++) {
				values[i] = types[i] == int.class ? (Object) Integer.valueOf(args[i]) : args[i];
			}
			// The receiver is null because only static methods are meant to be called here.
			Object result = method.invoke(null, values);
			System.out.println(call + (method.getReturnType() == void.class ? "" : " = " + result));
			for (String script : AppTestBase.scripts()) {
				System.out.println("  script: " + script);
			}
			// scripts() does not clear the log, so it is cleared here to keep the next call's
			// printed scripts separate.
			ShadowLog.clear();
		}
	}
}
