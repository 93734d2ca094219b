/*
 * Static pass-throughs to android.util.Log at debug and error level.
 */
package com.utilities;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag, String data) {
        Log.d(tag, data);
    }

    public static void error(String tag, String data) {
        Log.e(tag, data);
    }
}
