/*
 * A sticky background service whose only work is keeping a TimeTickReceiver registered for the
 * minute-tick broadcast from onCreate until onDestroy.
 */
package com.tencent.qqhouse.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tencent.qqhouse.receiver.TimeTickReceiver;

/**
 * 还款提醒的后台服务：系统只把每分钟的 TIME_TICK 广播发给动态注册的接收者，
 * 所以由本服务在运行期间注册 TimeTickReceiver
 */
public class ServiceForTimeTickBroadcast extends Service {

    private TimeTickReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new TimeTickReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service, and its registration with it, after killing
        // it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the receiver would stay registered
        // after the service is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
