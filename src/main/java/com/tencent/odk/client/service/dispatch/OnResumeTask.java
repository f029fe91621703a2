package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.utils.Logger;

class OnResumeTask implements Runnable {
    final EventDispatcher owner;
    final String activityName;

    OnResumeTask(EventDispatcher owner, String activityName) {
        this.owner = owner;
        this.activityName = activityName;
    }

    @Override
    public void run() {
        try {
            // This does not record the page directly. trackBeginPage validates the name and posts
            // a TrackBeginPageTask, which runs as a later message on the same thread.
            if(owner.enabled.get()){
                owner.trackBeginPage(EventDispatcher.appContext, activityName);
            }
        } catch (Throwable ex) {
            Logger.error(ex.getMessage(), ex);
            ErrorReporter.getInstance(EventDispatcher.appContext).report(ex, 8001, "onResume " + ex.toString());
        }
    }
}
