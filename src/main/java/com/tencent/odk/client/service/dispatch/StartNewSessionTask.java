package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.utils.Logger;

/**
 * Starts a new session through CommonInfoRepository on the worker thread, only while enabled.
 * Failures are reported under code 8001.
 */
class StartNewSessionTask implements Runnable {
	final EventDispatcher owner;

	StartNewSessionTask(EventDispatcher owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.enabled.get()){
			try {
				CommonInfoRepository.startNewSession(EventDispatcher.appContext);
			} catch (Throwable ex) {
				Logger.error(ex.getMessage(), ex);
				ErrorReporter.getInstance(EventDispatcher.appContext).report(ex, 8001, "startNewSession " + ex.toString());
			}
		}
	}
}
