/*
 * Tracks page visits. insertPage stamps a start time and records the previously entered page as
 * the referrer, and getPageStartTime removes the stamp and returns the stay in whole seconds. All
 * state is static, and every method synchronizes on the class.
 */
package com.tencent.odk.client.repository;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面开始时间和来源页，只在 odk 工作线程中访问
 */
public class PageRepository {
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();
    private static final Map<String, String> referrers = new HashMap<String, String>();
    private static String lastPage;

    /**
     * 记录页面开始时间，来源页为上一个进入的页面
     */
    public static synchronized void insertPage(Context ctx, String pageName) {
        startTimes.put(pageName, System.currentTimeMillis());
        // Re-entering the same page keeps its earlier referrer; referrers are never removed, only
        // overwritten.
        if (lastPage != null && !lastPage.equals(pageName)) {
            referrers.put(pageName, lastPage);
        }
        lastPage = pageName;
    }

    /**
     * 取出页面的停留时长（秒）；页面没有开始记录时返回 -1
     */
    public static synchronized long getPageStartTime(Context ctx, String pageName) {
        Long start = startTimes.remove(pageName);
        if (start == null) {
            return -1;
        }
        return (System.currentTimeMillis() - start) / 1000;
    }

    public static synchronized String getReferrer(Context ctx, String pageName) {
        return referrers.get(pageName);
    }
}
