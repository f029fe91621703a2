/*
 * Static logging and page-lifecycle hooks whose method bodies are empty, so every call returns at
 * once without recording anything.
 */
package com.tencent.qqhouse.utils;

import android.app.Activity;

public class DebugLogUtils {

    public static void logInfo(String msg) {
    }

    public static void logError(String msg) {
    }

    public static void onPageStart(Activity activity) {
    }

    public static void onPageEnd(Activity activity) {
    }

    public static void onPageResume(Activity activity) {
    }

}
