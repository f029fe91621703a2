/*
 * Writes messages under one fixed tag, at info level through i and at debug level through
 * logStreet.
 */
package com.tencent.tencentmap.streetviewsdk.util;

import android.util.Log;

/**
 * 街景日志
 */
public class LogUtil {
	private static final String TAG = "streetview";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void logStreet(String msg) {
		Log.d(TAG, msg);
	}
}
