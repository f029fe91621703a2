/*
 * Delivers one in-process "news arrived" signal through the support library's
 * LocalBroadcastManager, bound to the context returned by AppManager. A caller fires
 * sendNewsArrivedBroadcast, and receivers that subclass XgPushBroadcastReceiver are registered and
 * unregistered through addReceiver and removeReceiver. Each matching broadcast is handed to
 * AppManager.post, so onNewsArrived runs from that posted Runnable rather than directly inside
 * onReceive. The manager holds no state and is created lazily through a holder class.
 */
package com.tencent.qqhouse.managers.localBoradcastManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qqhouse.hotfix.AppManager;

public class XgPushBroadcastManager {

    XgPushBroadcastManager() {}

    public static XgPushBroadcastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 发送新闻到达的本地广播
     */
    public void sendNewsArrivedBroadcast() {
        Intent intent = new Intent("com.tencent.qqhouse.action.XG_PUSH_NEWS_ARRIVED");
        LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(intent);
    }

    public void addReceiver(XgPushBroadcastReceiver receiver) {
        if (receiver != null) {
            // The filter matches only the exact action string sent by sendNewsArrivedBroadcast, so
            // both literals must stay identical or receivers stop firing.
            IntentFilter filter = new IntentFilter("com.tencent.qqhouse.action.XG_PUSH_NEWS_ARRIVED");
            LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).registerReceiver(receiver, filter);
        }
    }

    public void removeReceiver(XgPushBroadcastReceiver receiver) {
        if (receiver != null) {
            // Pass the same instance given to addReceiver; a null receiver is ignored here just as
            // it is on registration.
            LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).unregisterReceiver(receiver);
        }
    }

    public static abstract class XgPushBroadcastReceiver extends BroadcastReceiver {

        protected abstract void onNewsArrived();

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The action is checked again because the receiver is a public BroadcastReceiver and
            // may be registered with other filters.
            if ("com.tencent.qqhouse.action.XG_PUSH_NEWS_ARRIVED".equals(action)) {
                AppManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onNewsArrived();
                    }
                });
            }
        }
    }

    private static class SingletonHolder {
        private static final XgPushBroadcastManager INSTANCE = new XgPushBroadcastManager();
    }
}
