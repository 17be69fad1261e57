package cn.dorrolor.foxutils.log;

import android.util.Log;

/**
 * Log that can be switched off as a whole.
 */
public class FLog {

    /**
     * Read on every call. FoxApplication turns it off at startup, after which d and e print
     * nothing.
     */
    public static boolean isEnable = true;

    public static void d(String tag, String msg) {
        if (isEnable) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isEnable) {
            Log.e(tag, msg);
        }
    }
}
