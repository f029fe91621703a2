/*
 * Wraps android.util.Log with the fixed tag "odk". debug and info check OdkConfig on every call,
 * while warn and error always write. String.valueOf turns a null message into the text "null", so
 * Log never receives null.
 */
package com.tencent.odk.client.utils;

import android.util.Log;

import com.tencent.odk.OdkConfig;

/**
 * odk 日志，debug/info 只在 OdkConfig.setDebugEnable(true) 时输出
 */
public class Logger {
    private static final String TAG = "odk";

    public static void debug(String msg) {
        if (OdkConfig.isDebugEnable()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (OdkConfig.isDebugEnable()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
