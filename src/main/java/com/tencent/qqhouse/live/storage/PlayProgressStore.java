package com.tencent.qqhouse.live.storage;

import android.content.Context;

import com.tencent.qqhouse.hotfix.AppManager;

/**
 * Where the playback of each on-demand video stopped (milliseconds), so it can go on from there.
 */
public class PlayProgressStore {

    public static void save(String vid, long position) {
        AppManager.getInstance().getContext().getSharedPreferences("sp_live_play_progress", Context.MODE_PRIVATE)
                .edit().putLong(vid, position).apply();
    }

    public static long get(String vid) {
        return AppManager.getInstance().getContext().getSharedPreferences("sp_live_play_progress", Context.MODE_PRIVATE)
                .getLong(vid, 0);
    }
}
