package com.tencent.qqhouse.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qqhouse.QQHouseApplication;

/**
 * Singleton reached through its holder. Broadcasts stay in-process via LocalBroadcastManager on
 * the application context, so callers pass no Context.
 */
public class HouseHasReadLocalBroadcastManager {

    HouseHasReadLocalBroadcastManager() {
    }

    public static HouseHasReadLocalBroadcastManager getInstance() {
        return HouseHasReadManagerHolder.instance;
    }

    public void sendHasReadBroadcast() {
        LocalBroadcastManager.getInstance(QQHouseApplication.getInstance()).sendBroadcast(new Intent("com.tencent.qqhouse.action.HOUSE_HAS_READ"));
    }

    /**
     * A null receiver is ignored. Pair each registration with unregisterReceiver2, because the
     * application-scoped manager keeps the receiver until then.
     */
    public void registerReceiver2(HouseHasReadLocalBroadcastManager$HouseHasReadBroadcastReceiver receiver) {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter("com.tencent.qqhouse.action.HOUSE_HAS_READ");
            LocalBroadcastManager.getInstance(QQHouseApplication.getInstance()).registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver2(HouseHasReadLocalBroadcastManager$HouseHasReadBroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(QQHouseApplication.getInstance()).unregisterReceiver(receiver);
        }
    }

}
