package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.Properties;

/**
 * 结束计时事件：CustomEvent 按同一个键取出时长，然后发送
 */
class CustomEndEventTask implements Runnable {
    final EventDispatcher owner;
    final String eventId;
    final String[] labels;
    final Properties prop;

    CustomEndEventTask(EventDispatcher owner, String eventId, String[] labels, Properties prop) {
        this.owner = owner;
        this.eventId = eventId;
        this.labels = labels;
        this.prop = prop;
    }

    @Override
    public void run() {
        if (owner.enabled.get()) {
            try {
                CustomEvent event = new CustomEvent(EventDispatcher.appContext, eventId, labels, prop);
                owner.sendEvent(event.toJson());
            } catch (Throwable t) {
                Logger.error("trackCustomEndEvent", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackCustomEndEvent " + eventId + " " + t.toString());
            }
        }
    }
}
