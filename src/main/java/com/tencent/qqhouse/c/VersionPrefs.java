/*
 * Stores an update version code in its own preference file and a splash version in "sp_config",
 * and sorts the stored update code into one of three states against the threshold 365.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

public class VersionPrefs {
	/**
	 * Used as both the preference file name and the key inside it.
	 */
	private static final String UPDATE_VERSION_CODE = "sp_update_version_code";

	public static void setUpdateVersionCode(int versionCode) {
		SharedPreferences sp = AppManager.getInstance().getContext().getSharedPreferences(UPDATE_VERSION_CODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(UPDATE_VERSION_CODE, versionCode);
		editor.apply();
	}

	private static int getUpdateVersionCode() {
		SharedPreferences sp = AppManager.getInstance().getContext().getSharedPreferences(UPDATE_VERSION_CODE, Context.MODE_PRIVATE);
		return sp.getInt(UPDATE_VERSION_CODE, 0);
	}

	// 0: 无需更新, 1: 已记录的版本号低于 365, 2: 已记录的版本号不低于 365
	public static int getUpdateState() {
		// Traces: unset or stored 0 gives 0; 200 gives 1; a negative value also gives 1; 365 or
		// 500 gives 2. The stored value is read twice, once per comparison.
		if (365 > getUpdateVersionCode()) {
			if (0 == getUpdateVersionCode()) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 2;
		}
	}

	public static void setSplashVersion(int versionCode) {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("splash_version", versionCode);
		editor.apply();
	}

	public static int getSplashVersion() {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		// Returns 1, not 0, when nothing has been stored.
		return sp.getInt("splash_version", 1);
	}
}
