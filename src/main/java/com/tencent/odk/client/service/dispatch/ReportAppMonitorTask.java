package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.MonitorInfo;
import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.service.event.MonitorStatEvent;
import com.tencent.odk.client.utils.Logger;

/**
 * Builds a monitor event and hands its JSON to sendEvent, only while enabled. Any failure in
 * building or sending is logged and reported along with the interface name.
 */
class ReportAppMonitorTask implements Runnable {
    final EventDispatcher owner;
    final MonitorInfo appMonitor;

    ReportAppMonitorTask(EventDispatcher owner, MonitorInfo appMonitor) {
        this.owner = owner;
        this.appMonitor = appMonitor;
    }

    @Override
    public void run() {
        if(owner.enabled.get()){
            try {
            	MonitorStatEvent event = new MonitorStatEvent(EventDispatcher.appContext, appMonitor);
                String jsonData = event.toJson();
                owner.sendEvent(jsonData);
            } catch (Throwable t) {
                Logger.error("reportAppMonitorStat", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportAppMonitorStat " + appMonitor.getInterfaceName() + t.toString());
            }
        }
    }
}
