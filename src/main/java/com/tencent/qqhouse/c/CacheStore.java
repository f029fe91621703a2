/*
 * Stores strings and longs in a private SharedPreferences file whose entries may be thrown away
 * together through clear. Each call reopens the file through the app context, and writes go
 * through apply, so they are saved asynchronously. A null or empty key makes writes do nothing and
 * reads return "" or 0.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

public class CacheStore {

	public static final String SHARE_PREFERENCE_NAME = "cache_data_can_delete";


	// 清空缓存
	public static void clear() {
		SharedPreferences prefs = AppManager.getInstance().getContext()
				.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Wipes only this file; the other preference files used by the app keep their entries.
		editor.clear();
		editor.apply();
	}

	public static void putString(String key, String value) {
		if (key == null || key.equals("")) {
			return;
		}
		SharedPreferences prefs = AppManager.getInstance().getContext()
				.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getString(String key) {
		if (key == null || key.equals("")) {
			return "";
		}
		SharedPreferences prefs = AppManager.getInstance().getContext()
				.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A missing key also yields "", so a caller cannot tell an unset value from a stored empty
		// one.
		return prefs.getString(key, "");
	}

	public static void putLong(String key, long value) {
		if (key == null || key.equals("")) {
			return;
		}
		SharedPreferences prefs = AppManager.getInstance().getContext()
				.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static long getLong(String key) {
		if (key == null || key.equals("")) {
			return 0;
		}
		SharedPreferences prefs = AppManager.getInstance().getContext()
				.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Likewise, 0 here means either a stored 0 or no entry at all.
		return prefs.getLong(key, 0);
	}

}
