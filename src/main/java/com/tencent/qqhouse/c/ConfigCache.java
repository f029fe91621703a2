/*
 * Persists config values in a private SharedPreferences file keyed by string: strings, booleans,
 * longs, ints, and string lists stored as JSON array text. The list methods read the current array
 * through getList, change it in memory and write the whole array back, so each call is a separate
 * read-modify-write with no locking between callers. A null or empty key makes writes no-ops and
 * reads return "", false, 0 or null.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigCache {

    public static final String SHARE_PREFERENCE_NAME = "cache_data_config";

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
        return prefs.getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        if (key == null || key.equals("")) {
            return;
        }
        SharedPreferences prefs = AppManager.getInstance().getContext()
                .getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        if (key == null || key.equals("")) {
            return false;
        }
        SharedPreferences prefs = AppManager.getInstance().getContext()
                .getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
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
        long value = 0;
        // If the key holds a value of another type, SharedPreferences throws ClassCastException;
        // it is printed here and 0 is returned. The other getters in this class do not catch it.
        try {
            value = prefs.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putInt(String key, int value) {
        if (key == null || key.equals("")) {
            return;
        }
        SharedPreferences prefs = AppManager.getInstance().getContext()
                .getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key) {
        if (key == null || key.equals("")) {
            return 0;
        }
        SharedPreferences prefs = AppManager.getInstance().getContext()
                .getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Like the other getters, a stored 0 and a missing key both give 0.
        return prefs.getInt(key, 0);
    }

    /**
     * Moves value to the end of the stored list, adding it if absent. Example: stored
     * ["a","b","c"] and value "a" gives ["b","c","a"], and value "d" gives ["a","b","c","d"]. The
     * list has no size limit.
     */
    public static void appendToList(String key, String value) {
        if (key == null || key.equals("")) {
            return;
        }
        SharedPreferences prefs = AppManager.getInstance().getContext()
                .getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        LinkedList<String> list = getList(key);
        if (list != null) {
            // Removing first keeps one copy of value, placed at the tail as the newest entry.
            if (list.contains(value)) {
                list.remove(value);
            }
        } else {
            list = new LinkedList<>();
        }
        list.add(value);
        String contents = "";
        try {
            // If building the JSON fails, "" is stored, which getList later reads back as an empty
            // list.
            contents = new JSONArray(list).toString();
        } catch (Exception e) {
            contents = "";
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, contents);
        editor.apply();
    }

    public static void removeFromList(String key, String value) {
        if (key == null || key.equals("")) {
            return;
        }
        SharedPreferences prefs = AppManager.getInstance().getContext()
                .getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        LinkedList<String> list = getList(key);
        // Nothing is written when the value is absent, so the stored text stays as it was.
        if (list != null && list.contains(value)) {
            list.remove(value);
            String contents = "";
            try {
                contents = new JSONArray(list).toString();
            } catch (Exception e) {
                contents = "";
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, contents);
            editor.apply();
        }
    }

    /**
     * Returns null only for a null or empty key; otherwise it returns a new list, empty when the
     * stored text is missing or not a JSON array.
     */
    public static LinkedList<String> getList(String key) {
        if (key == null || key.equals("")) {
            return null;
        }
        SharedPreferences prefs = AppManager.getInstance().getContext()
                .getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String content = prefs.getString(key, "");
        LinkedList<String> list = new LinkedList<>();
        try {
            // A missing key gives "", which is not a JSON array, so the constructor throws and the
            // empty list is returned.
            JSONArray arrays = new JSONArray(content);
            for (int i = 0; i < arrays.length(); i++) {
                list.add(arrays.getString(i));
            }
        } catch (JSONException e) {
        }
        return list;
    }
}
