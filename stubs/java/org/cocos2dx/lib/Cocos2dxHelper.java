// Stand-in for the customised cocos2d-x engine (org.cocos2dx.lib): there is no native engine here,
// so the helper only keeps the context it was started with.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Process;

public class Cocos2dxHelper {
	private static Context context;

	/** Implemented by the engine's host; this build of the engine calls nothing on it. */
	public interface Cocos2dxHelperListener {
	}

	public static void init(Context context, Cocos2dxHelperListener listener) {
		Cocos2dxHelper.context = context;
	}

	public static Context getContext() {
		return context;
	}

	/** The engine has no sound or sensors to resume. */
	public static void onResume() {
	}

	/** The engine has no sound or sensors to pause. */
	public static void onPause() {
	}

	/** The engine has no native state to release. */
	public static void end() {
	}

	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}
}
