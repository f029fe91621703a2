package com.tencent.odk.client.cache;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.utils.Logger;

/**
 * At startup, loads the stored event count, passes it to the dispatcher for resending, then counts
 * again and schedules a send.
 */
class DelayedLoadJob implements Runnable {

	final EventStore cache;
	DelayedLoadJob(EventStore cache){
		this.cache = cache;
	}
	
	@Override
	public void run() {
		try {
			long cachedEventCount = cache.queryEventCount();// 本地恢复
			Logger.info("init local store has " + cachedEventCount + " records");
			// totalCount is replaced, not added to.
			cache.totalCount.set(cachedEventCount);
			
			EventDispatcher.getInstance(null).resendRecords(cachedEventCount);
			
			cache.countEvents();
			cache.scheduleSend();
		} catch (Throwable e) {
			Logger.error("DelayedLoadJob", e);
			ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(e,
					7003, "DelayedLoadJob  "+e.toString(),
					cache.totalCount.get());
		}
	}

}
