package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.Logger;

class ReportExceptionTask implements Runnable {
    final EventDispatcher owner;
    final Throwable throwable;

    ReportExceptionTask(EventDispatcher owner, Throwable throwable) {
        this.owner = owner;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        if(owner.enabled.get()) {
            try{
                ErrorEvent event = new ErrorEvent(EventDispatcher.appContext, ErrorType.USER_EXCEPTION, throwable.getMessage(), throwable, null);
                String jsonData = event.toJson();
                // The limit applies to the encoded bytes of the JSON, UTF-8 on Android, not to
                // characters. An event over the limit is not sent; only a 3001 report with the
                // exception text goes out.
                if (jsonData.getBytes().length > EventSizeLimit.getMaxSize()) {
                    Logger.warn("reportException exception is too long " + throwable.toString());
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(null, 3001, "reportException too long " + throwable.toString() + " msg:" + throwable.getMessage());
                } else {
                    owner.sendEvent(jsonData);
                }
            }catch (Throwable t){
                Logger.error("reportException", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportException " + t.toString());
            }
        }
    }
}
