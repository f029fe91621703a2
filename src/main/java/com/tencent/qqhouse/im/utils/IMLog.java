/*
 * Static wrappers that pass debug, info, warn and error messages to LogUtils at the matching
 * level, so chat code can log without naming a tag each time.
 */
package com.tencent.qqhouse.im.utils;

import com.tencent.qqhouse.utils.LogUtils;

/**
 * Log of the chat module, under the tag "IM" unless one is given.
 */
public class IMLog {
    private static final String TAG = "IM";

    public static void debug(String msg) {
        LogUtils.logDebug(TAG, msg);
    }

    /**
     * The overloads that take a tag pass it to LogUtils unchanged; the one-argument forms use TAG
     * instead.
     */
    public static void debug(String tag, String msg) {
        LogUtils.logDebug(tag, msg);
    }

    public static void info(String msg) {
        LogUtils.logInfo(TAG, msg);
    }

    public static void info(String tag, String msg) {
        LogUtils.logInfo(tag, msg);
    }

    public static void warn(String msg) {
        LogUtils.logWarn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        LogUtils.logWarn(tag, msg);
    }

    public static void error(String msg) {
        LogUtils.logError(TAG, msg);
    }

    public static void error(String tag, String msg) {
        LogUtils.logError(tag, msg);
    }
}
