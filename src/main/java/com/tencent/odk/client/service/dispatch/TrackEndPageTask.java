package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.PageRepository;
import com.tencent.odk.client.service.event.PageViewEvent;
import com.tencent.odk.client.utils.Logger;

class TrackEndPageTask implements Runnable {
    final EventDispatcher owner;
    final String pageName;

    TrackEndPageTask(EventDispatcher owner, String pageName) {
        this.owner = owner;
        this.pageName = pageName;
    }

    @Override
    public void run() {
        if(owner.enabled.get()) {
            try {
                // The returned value is used as the view duration. A negative value sends nothing,
                // while zero is still sent.
                long duration = PageRepository.getPageStartTime(EventDispatcher.appContext, pageName);
                if(duration>=0){
                	PageViewEvent event = new PageViewEvent(EventDispatcher.appContext, pageName, duration);
                	String jsonData = event.toJson();
                	owner.sendEvent(jsonData);
                }
            } catch (Throwable t) {
                Logger.error("trackEndPage", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackEndPage " + pageName + " " + t.toString());
            }
        }
    }
}
