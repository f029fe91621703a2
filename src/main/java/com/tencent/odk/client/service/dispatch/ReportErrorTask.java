package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.Logger;

/**
 * Sends a plain error message as an event, only while enabled. Failures are reported with code
 * 8001 together with the message.
 */
class ReportErrorTask implements Runnable {
    final EventDispatcher owner;
    final String errorMessage;

    ReportErrorTask(EventDispatcher owner, String errorMessage) {
        this.owner = owner;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if(owner.enabled.get()){
            try{
                ErrorEvent event = new ErrorEvent(EventDispatcher.appContext, ErrorType.USER_MSG, errorMessage, null, null);
                String jsonData = event.toJson();
                // Multi-byte characters count more than once in this length. An event over the
                // limit is dropped and only a 3001 report goes out.
                if (jsonData.getBytes().length > EventSizeLimit.getMaxSize()) {
                    Logger.warn("reportError error is too long " + errorMessage);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(null, 3001, "reportError too long " + errorMessage.substring(0, 100));
                } else {
                    owner.sendEvent(jsonData);
                }
            }catch (Throwable t){
                Logger.error("reportError", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportError " + errorMessage + " " + t.toString());
            }
        }
    }
}
