// Stand-in for XG push's settings (com.tencent.android.tpush.XGPushConfig): access id, key and
// debug flag are kept in SharedPreferences, and so is the device token that the first
// registration makes, which stays the same for the install.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class XGPushConfig {

    static final String PREFS = "tpush_stub";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCESS_ID = "access_id";
    private static final String KEY_ACCESS_KEY = "access_key";
    private static final String KEY_DEBUG = "debug";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean(KEY_DEBUG, debug).apply();
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong(KEY_ACCESS_ID, accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString(KEY_ACCESS_KEY, accessKey).apply();
    }

    static long getAccessId(Context context) {
        return prefs(context).getLong(KEY_ACCESS_ID, 0L);
    }

    /** The token of this install, or null before the first registration. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /** Returns the install's token, making it on the first call. */
    static synchronized String obtainToken(Context context) {
        String token = getToken(context);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            prefs(context).edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
