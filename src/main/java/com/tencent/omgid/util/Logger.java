/*
 * Writes SDK logs under the tag "OMGID". debug and info are dropped unless setEnabled(true) was
 * called; warn and error are always written.
 */
package com.tencent.omgid.util;

import android.util.Log;

/**
 * OMGID SDK 日志，debug/info 由 OMGIDSdk.setLogEnabled 控制
 */
public class Logger {
    private static final String TAG = "OMGID";
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf logs a null message as "null" instead of failing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
