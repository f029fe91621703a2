package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.PageRepository;
import com.tencent.odk.client.utils.Logger;

/**
 * Records the page start, then refreshes common info, on the worker thread and only while enabled.
 * Errors are reported with code 8001 and not rethrown.
 */
class TrackBeginPageTask implements Runnable {
    final EventDispatcher owner;
    final String pageName;

    TrackBeginPageTask(EventDispatcher owner, String pageName) {
        this.owner = owner;
        this.pageName = pageName;
    }

    @Override
    public void run() {
        if(owner.enabled.get()){
            try {
            	PageRepository.insertPage(EventDispatcher.appContext, pageName);
                CommonInfoRepository.updateCommonInfo(EventDispatcher.appContext);
            } catch (Throwable t) {
                Logger.error("trackBeginPage", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackBeginPage " + pageName + " " + t.toString());
            }
        }
    }
}
