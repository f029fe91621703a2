package com.tencent.qqhouse.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Live rooms the user booked a reminder for, kept by room id with the start time (seconds).
 */
public class LiveOrderHelper {

    private static SharedPreferences getPrefs() {
        return AppManager.getInstance().getContext().getSharedPreferences("sp_live_order", Context.MODE_PRIVATE);
    }

    public static boolean isOrdered(String roseId) {
        return getPrefs().contains(roseId);
    }

    public static void addOrder(String roseId, long startTime) {
        getPrefs().edit().putLong(roseId, startTime).apply();
    }

    public static void removeOrder(String roseId) {
        getPrefs().edit().remove(roseId).apply();
    }

    /** Room id to start time of every booked room. */
    public static Map<String, Long> getOrders() {
        Map<String, Long> orders = new HashMap<String, Long>();
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                orders.put(entry.getKey(), (Long) entry.getValue());
            }
        }
        return orders;
    }
}
