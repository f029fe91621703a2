package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.Properties;

/**
 * 发送调用方给出时长的自定义事件
 */
class CustomKVTimeIntervalEventTask implements Runnable {
    final EventDispatcher owner;
    final String eventId;
    final Properties prop;
    final int duration;

    CustomKVTimeIntervalEventTask(EventDispatcher owner, String eventId, Properties prop, int duration) {
        this.owner = owner;
        this.eventId = eventId;
        this.prop = prop;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (owner.enabled.get()) {
            try {
                CustomEvent event = new CustomEvent(EventDispatcher.appContext, eventId, null, prop);
                event.setDuration(duration);
                owner.sendEvent(event.toJson());
            } catch (Throwable t) {
                Logger.error("trackCustomKVTimeIntervalEvent", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackCustomKVTimeIntervalEvent " + eventId + " " + t.toString());
            }
        }
    }
}
