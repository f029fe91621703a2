/*
 * Passes a "house has read" signal within the app process through the support
 * LocalBroadcastManager, always obtained with the application context. Senders call
 * sendHasReadBroadcast. Each HouseHasReadBroadcastReceiver registered through this class answers
 * by refreshing its list adapter. getInstance returns the instance held by
 * HouseHasReadManagerHolder.
 */
package com.tencent.qqhouse.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;

import com.tencent.qqhouse.QQHouseApplication;

public class HouseHasReadLocalBroadcastManager {

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    HouseHasReadLocalBroadcastManager() {
    }

    public static HouseHasReadLocalBroadcastManager getInstance() {
        return HouseHasReadManagerHolder.instance;
    }

    public void sendHasReadBroadcast() {
        LocalBroadcastManager.getInstance(QQHouseApplication.getInstance()).sendBroadcast(new Intent("com.tencent.qqhouse.action.HOUSE_HAS_READ"));
    }

    /**
     * A null receiver is ignored. Pair each registration with unregisterReceiver, because the
     * application-scoped manager keeps the receiver until then.
     */
    public void registerReceiver(HouseHasReadBroadcastReceiver receiver) {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter("com.tencent.qqhouse.action.HOUSE_HAS_READ");
            LocalBroadcastManager.getInstance(QQHouseApplication.getInstance()).registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(HouseHasReadBroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(QQHouseApplication.getInstance()).unregisterReceiver(receiver);
        }
    }

    public static class HouseHasReadBroadcastReceiver extends BroadcastReceiver {
        private BaseAdapter adapter;

        public HouseHasReadBroadcastReceiver(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the read action refreshes the adapter, and a receiver built with a null adapter
            // ignores it.
            if (("com.tencent.qqhouse.action.HOUSE_HAS_READ".equals(intent.getAction()))
                    && (adapter != null))
                adapter.notifyDataSetChanged();
        }
    }
}
