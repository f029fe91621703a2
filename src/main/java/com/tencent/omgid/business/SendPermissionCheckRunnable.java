/*
 * Checks three permissions for the calling process or this app and logs each as 1 or 0. It also
 * logs whether an OmgIdHolder was given.
 */
package com.tencent.omgid.business;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.omgid.env.OmgIdHolder;
import com.tencent.omgid.util.Logger;

/**
 * 检查 SDK 需要的权限并记录结果（上报服务器未指定，记录在本地日志中）
 */
public class SendPermissionCheckRunnable implements Runnable {
    private final Context context;
    private final OmgIdHolder holder;

    public SendPermissionCheckRunnable(Context context, OmgIdHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void run() {
        StringBuilder result = new StringBuilder("permission check:");
        for (String permission : new String[]{Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE}) {
            // checkCallingOrSelfPermission also counts the app's own grants, so it gives the same
            // answer off an IPC call.
            boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            // Builds pieces such as " android.permission.INTERNET=1".
            result.append(' ').append(permission).append('=').append(granted ? 1 : 0);
        }
        // Only checks that the holder is non-null; the ids inside it are not examined.
        result.append(" local=").append(holder != null ? 1 : 0);
        Logger.info(result.toString());
    }
}
