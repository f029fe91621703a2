/*
 * Each getter reads an int from the private "sp_im_unread" preferences file and returns 0 for a
 * key never written. Each setter writes through apply(), which updates the in-memory value at once
 * and saves to disk in the background, so a later get sees the new count.
 */
package com.tencent.qqhouse.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

/**
 * Unread counts of the fixed rows of the message tab: hot news, and per city the house messages
 * and the route messages.
 */
public class UnreadCountUtils {

    /**
     * The preferences are fetched again on every call through the AppManager context, so no state
     * is held in this class.
     */
    private static SharedPreferences getPrefs() {
        return AppManager.getInstance().getContext().getSharedPreferences("sp_im_unread", Context.MODE_PRIVATE);
    }

    public static int getHotNewsUnread() {
        return getPrefs().getInt("hot_news_unread", 0);
    }

    public static void setHotNewsUnread(int count) {
        getPrefs().edit().putInt("hot_news_unread", count).apply();
    }

    /**
     * Per-city keys are the prefix plus cityId, so city "10" uses "house_message_unread_10". A
     * null cityId makes a key ending in "null".
     */
    public static int getHouseMessageUnread(String cityId) {
        return getPrefs().getInt("house_message_unread_" + cityId, 0);
    }

    public static void setHouseMessageUnread(String cityId, int count) {
        getPrefs().edit().putInt("house_message_unread_" + cityId, count).apply();
    }

    public static int getRouteMessageUnread(String cityId) {
        return getPrefs().getInt("route_message_unread_" + cityId, 0);
    }

    public static void setRouteMessageUnread(String cityId, int count) {
        getPrefs().edit().putInt("route_message_unread_" + cityId, count).apply();
    }
}
