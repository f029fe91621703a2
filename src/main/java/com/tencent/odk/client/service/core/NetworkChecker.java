/*
 * Checks before sending whether a connected network, or specifically a Wi-Fi one, is present,
 * asking ConnectivityManager for the active network on every call. The single cached instance is
 * bound to an application context, and getInstance rebuilds it whenever the context it resolves
 * differs from the cached one.
 */
package com.tencent.odk.client.service.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.odk.client.service.dispatch.EventDispatcher;

/**
 * 发送前检查网络是否可用
 */
public class NetworkChecker {
    private static volatile NetworkChecker instance;
    private final Context context;

    private NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * ctx 为空时使用 EventDispatcher 的应用 context
     */
    public static NetworkChecker getInstance(Context ctx) {
        // The application context is used so that no Activity is held; with a null ctx, the
        // context stored by EventDispatcher is used instead.
        Context appContext = ctx != null ? ctx.getApplicationContext() : EventDispatcher.getAppContext();
        NetworkChecker checker = instance;
        // Compares by identity: the same application context reuses the instance, and a different
        // one replaces it without locking. Each instance holds only its context.
        if (checker == null || checker.context != appContext) {
            checker = new NetworkChecker(appContext);
            instance = checker;
        }
        return checker;
    }

    public boolean isAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Any failure, including a null manager, reports no network, so sending is skipped
            // rather than attempted.
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean isWifi() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Throwable t) {
            return false;
        }
    }
}
