/*
 * Holds process-wide settings in static fields, which the event store, dispatcher and service
 * entry points read when they filter, store and send events. Setters replace values without any
 * range checks. The boolean switches are volatile, but the counts and strings are plain statics,
 * so a change made on one thread may not be seen at once on another. The machine id, context and
 * online custom properties are not kept here; each call fetches them from CommonInfoRepository or
 * EventDispatcher.
 */
package com.tencent.odk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.service.dispatch.EventDispatcher;

import org.json.JSONObject;

/**
 * odk 的静态配置，由 WDKConfig 在应用启动时设置
 */
public class OdkConfig {
    private static String appKey;
    private static String installChannel;
    private static String customUserId;
    /**
     * testSpeed takes the host and port for its connection timing from this address.
     */
    private static String statReportUrl = "http://kv-collect.example/mkvcollect";
    private static volatile boolean autoExceptionCaught = true;
    private static volatile boolean debugEnable = false;
    /**
     * When false, OdkService hands out a dispatcher only in the main process.
     */
    private static volatile boolean enableConcurrentProcess = false;
    private static volatile boolean enableSmartReporting = true;
    /**
     * When false, OdkService returns no dispatcher, EventStore drops new events and stored events
     * are not sent.
     */
    private static volatile boolean enableStatService = true;
    /**
     * EventStore drops a new event once its stored count reaches this value.
     */
    private static int maxStoreEventCount = 1024;
    private static int maxParallelTimmingEvents = 1024;
    /**
     * EventStore deletes a failed record when its pre-send count plus one reaches this value. With
     * 3, the counts 0 and 1 are recovered and 2 is deleted, so a record is sent at most three
     * times.
     */
    private static int maxSendRetryCount = 3;
    /**
     * 0 means no per-session limit; a positive value caps the events stored in each session.
     */
    private static int maxSessionStatReportCount = 0;
    /**
     * 1440 minutes is one day. EventStore checks every minute whether this many minutes have
     * passed since its last periodic send.
     */
    private static int sendPeriodMinutes = 1440;
    /**
     * EventStore reads pending records in groups of this size and also divides by it to count
     * batches.
     */
    private static int batchSize = 10;
    private static int maxErrorLength = 10000;

    /**
     * ctx is ignored. The result is whatever setAppKey last stored, and null before that.
     */
    public static String getAppKey(Context ctx) {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * mid 与事件中的 "mid" 是同一个值
     */
    public static String getMid(Context ctx) {
        return CommonInfoRepository.getMachineId(ctx);
    }

    public static String getCustomProperty(String key) {
        return getCustomProperty(key, null);
    }

    /**
     * 在线配置保存在 EventDispatcher 的 cfg_content 中（JSON），没有该项时返回默认值
     */
    public static String getCustomProperty(String key, String defaultValue) {
        // Any Throwable, such as malformed JSON or a failure to create the dispatcher, falls
        // through to defaultValue.
        try {
            // Before the dispatcher has an application context, defaultValue is returned.
            if (getContext() != null) {
                String content = EventDispatcher.getInstance(getContext()).getCfgContent();
                if (!TextUtils.isEmpty(content)) {
                    // Example: with content {"a":"1"}, key "a" gives "1" and key "b" gives
                    // defaultValue.
                    return new JSONObject(content).optString(key, defaultValue);
                }
            }
        } catch (Throwable t) {
            // 配置未就绪
        }
        return defaultValue;
    }

    /**
     * This is null until EventDispatcher holds an application context.
     */
    public static Context getContext() {
        return EventDispatcher.getAppContext();
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static int getMaxErrorLength() {
        return maxErrorLength;
    }

    public static String getInstallChannel() {
        return installChannel;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static String getCustomUserId() {
        return customUserId;
    }

    /**
     * ctx is not used; only the id is stored.
     */
    public static void setCustomUserId(Context ctx, String userId) {
        customUserId = userId;
    }

    public static boolean isAutoExceptionCaught() {
        return autoExceptionCaught;
    }

    public static void setAutoExceptionCaught(boolean enabled) {
        autoExceptionCaught = enabled;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setDebugEnable(boolean enabled) {
        debugEnable = enabled;
    }

    public static boolean isEnableConcurrentProcess() {
        return enableConcurrentProcess;
    }

    public static void setEnableConcurrentProcess(boolean enabled) {
        enableConcurrentProcess = enabled;
    }

    public static boolean isEnableSmartReporting() {
        return enableSmartReporting;
    }

    public static void setEnableSmartReporting(boolean enabled) {
        enableSmartReporting = enabled;
    }

    public static boolean isEnableStatService() {
        return enableStatService;
    }

    public static void setEnableStatService(boolean enabled) {
        enableStatService = enabled;
    }

    public static int getMaxStoreEventCount() {
        return maxStoreEventCount;
    }

    public static void setMaxStoreEventCount(int count) {
        maxStoreEventCount = count;
    }

    public static int getMaxParallelTimmingEvents() {
        return maxParallelTimmingEvents;
    }

    public static void setMaxParallelTimmingEvents(int count) {
        maxParallelTimmingEvents = count;
    }

    public static int getMaxSendRetryCount() {
        return maxSendRetryCount;
    }

    public static void setMaxSendRetryCount(int count) {
        maxSendRetryCount = count;
    }

    public static int getMaxSessionStatReportCount() {
        return maxSessionStatReportCount;
    }

    public static void setMaxSessionStatReportCount(int count) {
        maxSessionStatReportCount = count;
    }

    public static int getSendPeriodMinutes() {
        return sendPeriodMinutes;
    }

    public static void setSendPeriodMinutes(int minutes) {
        sendPeriodMinutes = minutes;
    }

    public static String getStatReportUrl() {
        return statReportUrl;
    }

    public static void setStatReportUrl(String url) {
        statReportUrl = url;
    }
}
