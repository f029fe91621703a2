/*
 * Times custom events. beginEvent stamps the current time under a key, and getDuration removes
 * that stamp and returns the elapsed whole seconds, so each begin pairs with one duration read.
 * The static map is process-wide, and both methods synchronize on the class.
 */
package com.tencent.odk.client.repository;

import android.content.Context;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 计时事件的开始时间，以 CustomEvent.buildParamString 生成的字符串为键
 */
public class EventRepository {
    private static final Map<String, Long> beginTimes = new HashMap<String, Long>();

    /**
     * 同时计时的事件数达到 OdkConfig 的上限时不再记录
     */
    public static synchronized void beginEvent(Context ctx, String key) {
        // At the limit, an already tracked key may still begin again; this only refreshes its
        // start time.
        if (beginTimes.size() >= OdkConfig.getMaxParallelTimmingEvents() && !beginTimes.containsKey(key)) {
            Logger.warn("too many parallel timing events, drop " + key);
            return;
        }
        beginTimes.put(key, System.currentTimeMillis());
    }

    /**
     * 取出事件的持续时长（秒）并结束计时；没有开始记录时为 0
     */
    public static synchronized long getDuration(Context ctx, String key) {
        Long begin = beginTimes.remove(key);
        if (begin == null) {
            return 0;
        }
        // Integer division truncates, so 2999 ms gives 2.
        return (System.currentTimeMillis() - begin) / 1000;
    }
}
