/*
 * A broadcast receiver that keeps a process-wide volatile flag saying whether external storage is
 * mounted.
 */
package com.tencent.qqhouse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 外部存储器状态变化：挂载时置 isMounted，卸载、移除时清除
 */
public class ExternalStorageReceiver extends BroadcastReceiver {

    // 外部存储器是否可用
    public static volatile boolean isMounted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than media-mounted clears the flag, so the registered filter decides
        // which events count.
        isMounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
    }
}
