// Stand-in for the MTA stat SDK's event front (com.tencent.stat.StatService): it takes the calls
// and sends nothing (the project's own com.tencent.odk carries the same events); with debug on,
// each call is logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

public class StatService {

    private static final String TAG = "StatService";

    /**
     * This logs only when the stat service and debug are both enabled, so
     * setEnableStatService(false) silences it even in debug. Nothing is queued or sent, unlike the
     * real SDK, which uploads events.
     */
    private static void take(String call, Object... values) {
        if (StatConfig.isEnableStatService() && StatConfig.isDebugEnable()) {
            Log.d(TAG, call + " " + Arrays.deepToString(values));
        }
    }

    public static void commitEvents(Context context, int maxNumber) {
        take("commitEvents", maxNumber);
    }

    public static void onPause(Context context) {
        take("onPause", context.getClass().getName());
    }

    public static void onResume(Context context) {
        take("onResume", context.getClass().getName());
    }

    public static void startNewSession(Context context) {
        take("startNewSession");
    }

    public static void testSpeed(Context context) {
        take("testSpeed");
    }

    public static void testSpeed(Context context, Map<String, Integer> domainToPort) {
        take("testSpeed", domainToPort);
    }

    public static void trackBeginPage(Context context, String pageName) {
        take("trackBeginPage", pageName);
    }

    public static void trackEndPage(Context context, String pageName) {
        take("trackEndPage", pageName);
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        take("trackCustomEvent", eventId, args);
    }

    /**
     * Begin and end calls are logged apart and never paired, so no duration is measured as the
     * real SDK does.
     */
    public static void trackCustomBeginEvent(Context context, String eventId, String... args) {
        take("trackCustomBeginEvent", eventId, args);
    }

    public static void trackCustomEndEvent(Context context, String eventId, String... args) {
        take("trackCustomEndEvent", eventId, args);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        take("trackCustomKVEvent", eventId, properties);
    }

    public static void trackCustomBeginKVEvent(Context context, String eventId,
                                               Properties properties) {
        take("trackCustomBeginKVEvent", eventId, properties);
    }

    public static void trackCustomEndKVEvent(Context context, String eventId,
                                             Properties properties) {
        take("trackCustomEndKVEvent", eventId, properties);
    }

    public static void trackCustomKVTimeIntervalEvent(Context context, int intervalSeconds,
                                                      String eventId, Properties properties) {
        take("trackCustomKVTimeIntervalEvent", intervalSeconds, eventId, properties);
    }

    public static void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
        take("reportAppMonitorStat", monitor);
    }

    public static void reportError(Context context, String error) {
        take("reportError", error);
    }

    public static void reportException(Context context, Throwable throwable) {
        take("reportException", String.valueOf(throwable));
    }

    public static void reportQQ(Context context, String qq) {
        take("reportQQ", qq);
    }
}
