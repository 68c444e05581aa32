/*
 * Wraps android.util.Log so every info, debug and error message carries the same tag.
 */
package com.mimelix.util;

import android.util.Log;

public class MLog {

    private static final String TAG = "mimelix";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
