// Stand-in for the device id service (com.tencent.mid.api.MidService): the mid is made once per
// install, kept in SharedPreferences, and never null.
package com.tencent.mid.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class MidService {

    private static final String PREFS = "tencent_mid";
    private static final String KEY_MID = "mid";

    public static synchronized String getMid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String mid = prefs.getString(KEY_MID, null);
        if (mid == null) {
            // 40 hex digits, like the ids the service hands out.
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            mid = sb.toString();
            prefs.edit().putString(KEY_MID, mid).commit();
        }
        return mid;
    }
}
