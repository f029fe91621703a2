/*
 * Stores upgrade state in one private SharedPreferences file: the last version name whose dialog
 * was shown, the last server version reply as JSON, and per-version APK info as JSON. The APK info
 * uses the version name itself as its key, so those entries share the file with the two fixed
 * keys. The load methods return a new empty object when nothing is stored, never null.
 */
package com.tencent.qqhouse.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.upgrade.model.NewAPKInfo;
import com.tencent.qqhouse.upgrade.model.NewVersionResult;

public class UpgradePrefs {
    private static final String PREF_UPGRADE = "sp_upgrade_config";
    private static final String KEY_TIP_RECORDER_MAX_NEW_VERSION_NAME_FROM_START = "tip_recorder_max_version_name_from_start";// 升级弹窗记录版本名称
    private static final String KEY_RECENT_NEW_VERSION = "recent_new_version";// 最近一次检查的新版本信息

    /**
     * 保存已提示过的新版本。
     *
     * @param newVersionName = 新版本号
     * @return 该版本此前未提示过时返回true
     */
    static boolean saveTipVersionName(String newVersionName) {
        // An empty name is never stored and always returns false.
        if (!TextUtils.isEmpty(newVersionName)) {
            SharedPreferences sp = AppManager.getInstance().getContext()
                    .getSharedPreferences(PREF_UPGRADE, Context.MODE_PRIVATE);
            String maxVersionName = sp.getString(KEY_TIP_RECORDER_MAX_NEW_VERSION_NAME_FROM_START, "");
            // Only the most recent name is kept, not a maximum. Prompting for "A", then "B", then
            // "A" again returns true all three times.
            if (!maxVersionName.equals(newVersionName)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(KEY_TIP_RECORDER_MAX_NEW_VERSION_NAME_FROM_START, newVersionName);
                editor.apply();
                return true;
            }
        }
        // Returning false here tells UpgradeChecker not to show the optional dialog again on the
        // main page.
        return false;
    }

    /**
     * 保存最新版本的安装包信息，包括MD5，apk大小等。
     * <p/>
     * 用于比较已下载的版本信息是否一致
     *
     * @param apkInfo = 最新的版本信息
     */
    static void saveApkInfo(NewAPKInfo apkInfo) {
        SharedPreferences.Editor editor = AppManager.getInstance().getContext()
                .getSharedPreferences(PREF_UPGRADE, Context.MODE_PRIVATE).edit();
        // Writing under the version name replaces any info saved earlier for that same version.
        editor.putString(apkInfo.getVersionName(), new Gson().toJson(apkInfo));
        editor.apply();
    }

    /**
     * 读取保存的版本安装包信息
     *
     * @param versionName = 最新的版本号
     */
    static NewAPKInfo loadApkInfo(String versionName) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences(PREF_UPGRADE, Context.MODE_PRIVATE);
        String apkInfoJson = sp.getString(versionName, "");
        // With no entry for this version, the returned object has no size or MD5 set.
        // UpgradeChecker's size test then expects 0 bytes.
        return TextUtils.isEmpty(apkInfoJson) ?
                new NewAPKInfo() :
                new Gson().fromJson(apkInfoJson, NewAPKInfo.class);
    }

    /**
     * 保存最新版本检查结果
     *
     * @param templatedVersion = 版本检查数据
     */
    static void saveRecentVersion(NewVersionResult.NewVersion templatedVersion) {
        SharedPreferences.Editor editor = AppManager.getInstance().getContext()
                .getSharedPreferences(PREF_UPGRADE, Context.MODE_PRIVATE).edit();
        // Overwrites the previous reply, so only the latest server answer is kept.
        editor.putString(KEY_RECENT_NEW_VERSION, new Gson().toJson(templatedVersion));
        editor.apply();
    }

    /**
     * 读取保存的最新版本检查结果
     */
    public static NewVersionResult.NewVersion loadRecentVersion() {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences(PREF_UPGRADE, Context.MODE_PRIVATE);
        String apkInfoJson = sp.getString(KEY_RECENT_NEW_VERSION, "");
        // Before any reply has been saved, this returns an empty version object rather than null.
        return TextUtils.isEmpty(apkInfoJson) ?
                new NewVersionResult.NewVersion() :
                new Gson().fromJson(apkInfoJson, NewVersionResult.NewVersion.class);
    }

}
