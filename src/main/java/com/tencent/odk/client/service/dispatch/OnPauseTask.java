package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.utils.Logger;

class OnPauseTask implements Runnable {
    final EventDispatcher owner;
    final String activityName;

    OnPauseTask(EventDispatcher owner, String activityName) {
        this.owner = owner;
        this.activityName = activityName;
    }

    @Override
    public void run() {
        if(owner.enabled.get()){
            try {
                // Forwards to trackEndPage, which posts a TrackEndPageTask. The end is looked up
                // by the same activity class name that onResume used.
                owner.trackEndPage(EventDispatcher.appContext, activityName);
            } catch (Throwable t) {
                Logger.error("onPause", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "onPause " + activityName + " " + t.toString());
            }
        }
    }
}
