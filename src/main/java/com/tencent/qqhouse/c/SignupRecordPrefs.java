/*
 * Keeps signup records in two separate files: house records as strings per key, and route records
 * as flags that are only ever set to true. Unknown keys read "" or false, and this class never
 * resets a route flag.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

public class SignupRecordPrefs {

    public final static void saveHouseRecord(String key, String value) {
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_mobile_singup_house_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getHouseRecord(String key) {
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_mobile_singup_house_record", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Route flags live in a different file from house records, so the same key can exist in both
     * without clashing.
     */
    public static void markRouteRecord(String key) {
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_mobile_singup_route_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    public static boolean isRouteRecorded(String key) {
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_mobile_singup_route_record", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

}
