/*
 * Records which houses have been read as boolean flags in "sp_house_has_read", one flag per
 * caller-given key. markHouseRead only ever writes true and nothing here clears a flag, so a key
 * once marked stays read; unknown keys read false.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

public class HouseReadPrefs {
    public final static void markHouseRead(String key) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_house_has_read", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    public final static boolean isHouseRead(String key) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_house_has_read", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }
}
