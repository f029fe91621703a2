/*
 * Caches splash ad lists, serialized with Gson, in "sp_splash_ad_for_city", together with a
 * version string and a last-time long in the same file. Ad lists are stored under caller-given
 * keys, so those keys share one namespace with "version" and "last_time"; using either name would
 * overwrite that value.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.model.pojo.SplashAd;

import java.util.List;

public class SplashAdPrefs {
    // 开屏广告需要记录版本号
    public static String getVersion() {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_splash_ad_for_city", Context.MODE_PRIVATE);
        return sp.getString("version", "");
    }

    public static void setVersion(String value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_splash_ad_for_city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("version", value);
        editor.apply();
    }

    public static List<SplashAd.ADData> getAds(String key) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_splash_ad_for_city", Context.MODE_PRIVATE);
        String jsonString = sp.getString(key, "");
        // A missing or empty entry returns null rather than an empty list, so callers must check
        // for null.
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ADData objects rather than generic maps.
            return gson.fromJson(jsonString, new TypeToken<List<SplashAd.ADData>>() {
            }.getType());
        }
        return null;
    }

    public static void saveAds(String key, List<SplashAd.ADData> ads) {
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_splash_ad_for_city", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // The whole list replaces any earlier entry under this key; nothing is merged.
        String jsonString = gson.toJson(ads);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, jsonString);
        editor.apply();
    }

    public static long getLastTime() {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_splash_ad_for_city", Context.MODE_PRIVATE);
        // 0 means never set.
        return sp.getLong("last_time", 0);
    }

    public static void setLastTime(long value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_splash_ad_for_city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_time", value);
        editor.apply();
    }

}
