/*
 * Keeps a login history string in "sp_user_feedback" and builds the parameter map sent with
 * feedback. recordLoginHistory puts each new entry in front of the stored text, and
 * getReportParams reads that text back together with device and user identifiers.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPrefs {

    /**
     * 记录登录历史
     */
    public final static void recordLoginHistory(String openId) {
        // Seconds, not milliseconds.
        long time = System.currentTimeMillis() / 1000;
        openId = openId + "_" + time;
        // Example: openId "abc" at time 100 with stored "xyz_50" gives "abc_100|xyz_50". Entries
        // are newest first and separated by '|'; the text has no cap, so it grows with every call
        // until clearLoginHistory empties it.
        if (!TextUtils.isEmpty(getLoginHistory())) {
            openId = openId + "|" + getLoginHistory();
        }
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_user_feedback", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qq_login_history", openId);
        editor.apply();
    }

    public final static String getLoginHistory() {
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_user_feedback", Context.MODE_PRIVATE);
        return sp.getString("qq_login_history", "");
    }

    public final static void clearLoginHistory() {
        SharedPreferences sp = AppManager.getInstance()
                .getContext()
                .getSharedPreferences("sp_user_feedback", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qq_login_history", "");
        editor.apply();
    }

    // 反馈需要提交的数据
    public final static Map<String, String> getReportParams() {
        Map<String, String> params = new HashMap<>();
        String guid = DeviceInfoUtils.getDeviceId();
        params.put("guid", guid);

        String qqLoginHistory = FeedbackPrefs.getLoginHistory();
        params.put("qq_login_history", qqLoginHistory);
        // uin falls back to "" when no user info is cached, so the key is always present.
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            params.put("uin", UserInfoCache.getInstance().getUserInfo().getUin());
        } else {
            params.put("uin", "");
        }
        // Comes from the same getDeviceId call as guid, so the two entries carry the same source
        // value.
        String imei = DeviceInfoUtils.getDeviceId();
        params.put("imei", imei);
        // idfv and mid are always sent as empty strings so that the map carries these keys.
        String idfv = "";
        params.put("idfv", idfv);
        String mid = "";
        params.put("mid", mid);
        return params;
    }

}
