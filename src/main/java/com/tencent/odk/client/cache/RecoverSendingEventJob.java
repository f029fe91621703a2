package com.tencent.odk.client.cache;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TimeUtils;

/**
 * 重置独立条目记录状态Job<p>
 * 通过下标序号获取条目id，将该条目状态更新为待发送。
 * 如果更新的条目数目为1，说明更新成功。
 *
 */
class RecoverSendingEventJob extends DbTask {

	final EventStore cache;
	final EventRecord record;

	/**
	 * .
	 * @param cache 外部调用的数据库操作类指针
	 * @param index 下标
	 * @param saveResult  是否存储执行结果
	 * @param record 待更新的数据条目
	 */
	RecoverSendingEventJob(EventStore cache, int index, boolean saveResult,EventRecord record){
		super(cache,index,saveResult);
		this.cache = cache;
		this.record = record;
	}

	/**
	 * Sets one event back to status 1, using the id stored under the record's index. The entry is
	 * removed before the update, so a second call for the same record reports 7005 and returns 0.
	 */
	@Override
	public long execute() {
		final int index = record.getIndex();

		int res;
		if (cache.pendingIds.indexOfKey(index) >= 0) {
			final String where = "event_id = "
					+ cache.pendingIds.get(index);
			cache.pendingIds.remove(index);
			cache.statusValues
					.put("status",
							1);
			final long startTime = System.nanoTime();
			res = cache.database.update("events",
					cache.statusValues, where, null);
			final long endTime = System.nanoTime();
			// The slow check runs before the count check, so one call can send both a 7004 and a
			// 7006 report.
			long dbCost = TimeUtils.toMillis((endTime - startTime));
			if (dbCost>EventSizeLimit.getSlowThreshold()){
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
						null, 7004, "recoverySendingEvent excute too long  "+dbCost+" ms", cache.totalCount.get());
			}
			// The sending count drops only when exactly one row is updated.
			if (res != 1) {
				String errorMsg = "recoverySendingEvent failed, need update count is 1, but real update count = "
						+ res + " , where : " + where;
				Logger.warn(errorMsg);
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
						null, 7006, errorMsg, cache.totalCount.get());
			} else {
				cache.sendingCount.getAndDecrement();
				Logger.debug("set "+where+" no send successful ");
			}
		} else {
			String errorMsg = "recoverySendingEvent but there is no this index  "
					+ index;
			Logger.warn(errorMsg);
			ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
					null, 7005, errorMsg, cache.totalCount.get());
			res = 0;
		}
		return res;
	}

}
