package com.tencent.qqhouse.im.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.model.net.IMUserNet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat settings kept in sp_im_config: the poll interval, and per account the last message id, the
 * chat user id, the groups that mention the user and the quick replies. Keys that carry a version
 * ignore what an older version stored.
 */
public class ImPrefsStore {

    private static SharedPreferences getPrefs() {
        return AppManager.getInstance().getContext().getSharedPreferences("sp_im_config", Context.MODE_PRIVATE);
    }

    /**
     * 轮询间隔,单位秒
     */
    public static void saveRefreshInterval(int seconds) {
        getPrefs().edit().putInt("refresh_interval", seconds).apply();
    }

    public static int getRefreshInterval() {
        return getPrefs().getInt("refresh_interval", 30);
    }

    public static void saveLastIdByUsername(String username, String lastId) {
        getPrefs().edit().putString("last_id_" + username, lastId).apply();
    }

    public static String getLastIdByUsername(String username) {
        return getPrefs().getString("last_id_" + username, "0");
    }

    public static void saveUserIdByUsername(String username, String userId) {
        getPrefs().edit().putString("user_id_" + username, userId).apply();
    }

    public static String getUserIdByUsername(String username) {
        return getPrefs().getString("user_id_" + username, "");
    }

    /**
     * 未登录时后台分配的IM用户; null clears it.
     */
    public static void saveAnonymousImInfo(IMUserNet user) {
        getPrefs().edit().putString("anonymous_im_info", user == null ? "" : new Gson().toJson(user)).apply();
    }

    public static IMUserNet getAnonymousImInfo() {
        String json = getPrefs().getString("anonymous_im_info", "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, IMUserNet.class);
    }

    public static void saveAtMeGroupIds(String username, Set<String> groupIds, String version) {
        getPrefs().edit().putStringSet("at_me_group_ids_" + version + "_" + username, new HashSet<String>(groupIds)).apply();
    }

    public static Set<String> getAtMeGroupIds(String username, String version) {
        return new HashSet<String>(getPrefs().getStringSet("at_me_group_ids_" + version + "_" + username, new HashSet<String>()));
    }

    public static void saveDefaultContents(String username, List<String> contents, String version) {
        getPrefs().edit().putString("default_contents_" + version + "_" + username, new Gson().toJson(contents)).apply();
    }

    public static List<String> getDefaultContents(String username, String version) {
        String json = getPrefs().getString("default_contents_" + version + "_" + username, "");
        List<String> contents = TextUtils.isEmpty(json) ? null
                : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return contents == null ? new ArrayList<String>() : contents;
    }

    public static void saveGroupMember(String groupId, String json, String version) {
        getPrefs().edit().putString("group_member_" + version + "_" + groupId, json).apply();
    }

    public static String getGroupMember(String groupId, String version) {
        return getPrefs().getString("group_member_" + version + "_" + groupId, "");
    }
}
