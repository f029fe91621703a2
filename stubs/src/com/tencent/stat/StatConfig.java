// Stand-in for the MTA stat SDK's settings (com.tencent.stat.StatConfig): it keeps what the app
// sets. The mid is the install's mid from com.tencent.mid; custom properties come from the
// service's online configuration, which is absent here, so none is set.
package com.tencent.stat;

import android.content.Context;

import com.tencent.mid.api.MidService;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {

    private static Context context;
    private static String appKey;
    private static String installChannel;
    private static String customUserId;
    private static String statReportUrl;
    /**
     * Of these settings the stub reads only debugEnable and enableStatService. The rest are kept
     * but change nothing, whereas the real SDK uses them to decide when and where events are sent.
     */
    private static StatReportStrategy sendStrategy = StatReportStrategy.APP_LAUNCH;
    private static boolean debugEnable;
    private static boolean autoExceptionCaught = true;
    private static boolean enableConcurrentProcess;
    private static boolean enableSmartReporting = true;
    private static boolean enableStatService = true;
    private static int maxStoreEventCount = 1024;
    private static int maxParallelTimmingEvents = 1024;
    private static int maxSendRetryCount = 3;
    private static int maxSessionStatReportCount;
    private static int sendPeriodMinutes = 24 * 60;
    private static final Map<String, String> customProperties = new HashMap<String, String>();

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * This is null for every key here, since nothing writes the map; the real SDK can return a
     * value from its online configuration.
     */
    public static synchronized String getCustomProperty(String key) {
        return customProperties.get(key);
    }

    public static String getMid(Context ctx) {
        return MidService.getMid(ctx);
    }

    public static synchronized void setAppKey(String key) {
        appKey = key;
    }

    public static synchronized void setAutoExceptionCaught(boolean enabled) {
        autoExceptionCaught = enabled;
    }

    public static synchronized void setCustomUserId(Context ctx, String userId) {
        customUserId = userId;
    }

    public static synchronized void setDebugEnable(boolean enabled) {
        debugEnable = enabled;
    }

    static synchronized boolean isDebugEnable() {
        return debugEnable;
    }

    public static synchronized void setEnableConcurrentProcess(boolean enabled) {
        enableConcurrentProcess = enabled;
    }

    public static synchronized void setEnableSmartReporting(boolean enabled) {
        enableSmartReporting = enabled;
    }

    public static synchronized void setEnableStatService(boolean enabled) {
        enableStatService = enabled;
    }

    static synchronized boolean isEnableStatService() {
        return enableStatService;
    }

    public static synchronized void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static synchronized void setMaxStoreEventCount(int count) {
        maxStoreEventCount = count;
    }

    public static synchronized void setMaxParallelTimmingEvents(int count) {
        maxParallelTimmingEvents = count;
    }

    public static synchronized void setMaxSendRetryCount(int count) {
        maxSendRetryCount = count;
    }

    public static synchronized void setMaxSessionStatReportCount(int count) {
        maxSessionStatReportCount = count;
    }

    public static synchronized void setSendPeriodMinutes(int minutes) {
        sendPeriodMinutes = minutes;
    }

    public static synchronized void setStatReportUrl(String url) {
        statReportUrl = url;
    }

    public static synchronized void setStatSendStrategy(StatReportStrategy strategy) {
        sendStrategy = strategy;
    }
}
