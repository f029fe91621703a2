/*
 * Fixed limits read by the event pipeline: the concurrent send count, the per-event JSON size and
 * the slow database threshold.
 */
package com.tencent.odk.client.repository;

/**
 * 事件发送和存储的限制
 */
public class EventSizeLimit {
    /**
     * 同时处于发送中的事件数上限
     */
    public static int getMaxCount() {
        return 30;
    }

    /**
     * 单个事件 JSON 的最大字节数
     */
    public static int getMaxSize() {
        // 20480 bytes, compared by CrashHandler against the event's encoded byte length.
        return 20 * 1024;
    }

    /**
     * 数据库操作超过该毫秒数视为过慢
     */
    public static long getSlowThreshold() {
        return 1000;
    }
}
