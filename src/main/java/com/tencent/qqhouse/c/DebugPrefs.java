/*
 * Holds debug switches as booleans in the "sp_debug_config" file, one key per switch, with key
 * names held in the static fields. Setters save asynchronously through apply, and getXgKeyType
 * returns false when its key was never written.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

public class DebugPrefs {
    /**
     * These strings are the keys inside sp_debug_config; a setter and a reader must use the same
     * field to see each other's value.
     */
    private static String serverStateKey = "server_state";
    private static String imTestStateKey = "im_test_state";
    private static String xgKeyTypeKey = "xg_key_type";

    public static void setServerState(boolean value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_debug_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(serverStateKey, value);
        editor.apply();
    }

    public static void setImTestState(boolean value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_debug_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(imTestStateKey, value);
        editor.apply();
    }

    public static void setXgKeyType(boolean value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_debug_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(xgKeyTypeKey, value);
        editor.apply();
    }

    public static boolean getXgKeyType() {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_debug_config", Context.MODE_PRIVATE);
        // An unset key reads false, the same as an explicit false.
        return sp.getBoolean(xgKeyTypeKey, false);
    }

}
