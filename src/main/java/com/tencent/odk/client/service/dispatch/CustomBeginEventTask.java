package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.EventRepository;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.Properties;

/**
 * 记录计时事件的开始时间，键与结束时 CustomEvent 生成的键相同
 */
class CustomBeginEventTask implements Runnable {
    final EventDispatcher owner;
    final String eventId;
    final String[] labels;
    final Properties prop;

    CustomBeginEventTask(EventDispatcher owner, String eventId, String[] labels, Properties prop) {
        this.owner = owner;
        this.eventId = eventId;
        this.labels = labels;
        this.prop = prop;
    }

    @Override
    public void run() {
        if (owner.enabled.get()) {
            try {
                EventRepository.beginEvent(EventDispatcher.appContext, CustomEvent.buildParamString(eventId, labels, prop));
            } catch (Throwable t) {
                Logger.error("trackCustomBeginEvent", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackCustomBeginEvent " + eventId + " " + t.toString());
            }
        }
    }
}
