/*
 * Static logging entry points: the info, debug, verbose and warn variants have empty bodies, so
 * calls at those levels produce nothing. Only the logError overloads forward to the
 * OnlineLogManager singleton, with level "e".
 */
package com.tencent.qqhouse.utils;

import com.tencent.qqhouse.managers.OnlineLogManager;

// 只有错误日志会上报到在线日志，其余级别不输出
public class LogUtils {

    public static void logInfo(String content) {
    }

    public static void logInfo(String tag, String content) {
    }

    public static void logDebug(String content) {
    }

    public static void logDebug(String tag, String content) {
    }

    public static void logVerbose(String content) {
    }

    public static void logVerbose(String tag, String content) {
    }

    public static void logWarn(String content) {
    }

    public static void logWarn(String tag, String content) {
    }

    public static void logError(String content) {
        // Uses the fixed tag QQHouse and passes no throwable.
        OnlineLogManager.getInstance().log("QQHouse", "e", content, null, false);
    }

    public static void logError(String tag, String content) {
        OnlineLogManager.getInstance().log(tag, "e", content, null, false);
    }

    /**
     * The only overload that passes a throwable through; the others pass null.
     */
    public static void logError(String tag, String content, Throwable e) {
        OnlineLogManager.getInstance().log(tag, "e", content, e, false);
    }
}
