package com.tencent.odk.client.service.dispatch;

import android.content.Context;
import android.os.Handler;

import com.tencent.odk.client.cache.EventStore;
import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.utils.Logger;

/**
 * 把事件存入本地缓存，再通过工作线程安排一次发送
 */
class SendEventTask implements Runnable {
    final Context context;
    final String event;
    final Handler handler;

    SendEventTask(Context context, String event, Handler handler) {
        this.context = context;
        this.event = event;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            final EventStore store = EventStore.getInstance(context);
            if (store.insertEvent(event)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        store.scheduleSend();
                    }
                });
            }
        } catch (Throwable t) {
            Logger.error("sendEvent", t);
            ErrorReporter.getInstance(context).report(t, 8001, "sendEvent " + t.toString());
        }
    }
}
