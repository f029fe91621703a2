/*
 * Reports whether an active network is connected. Any exception, such as a missing
 * ACCESS_NETWORK_STATE permission, gives false.
 */
package com.tencent.omgid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfo2 {
    public static boolean isNetworkAvailable(Context ctx) {
        try {
            NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network.
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }
}
