package com.tencent.odk.client.cache;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TimeUtils;

/**
 * 删除Event Job<p>
 * 通过下标序号获取要删除的条目id在数据库中找到相应的条目，将它依据id删除。
 *
 */
class DeleteEventJob extends DbTask {

	final EventStore cache;
	final EventRecord record;

	/**
	 * .
	 * @param cache 外部调用的数据库操作类指针
	 * @param index 下标
	 * @param saveResult  是否存储执行结果
	 * @param record 待删除的数据实例
	 */
	DeleteEventJob(EventStore cache, int index, boolean saveResult,EventRecord record){
		super(cache,index,saveResult);
		this.cache = cache;
		this.record = record;
	}

	/**
	 * Takes the event id stored under the record's index and removes that entry, so it is used
	 * only once. Then deletes the matching row. Returns the number of rows deleted, or 0 when the
	 * index is unknown.
	 */
	@Override
	public long execute() {

		final int index = record.getIndex();
		long res = 0;
		if (cache.pendingIds.indexOfKey(index) >= 0) {
			final long eventId = cache.pendingIds.get(index);
			cache.pendingIds.remove(index);
			final long startTime  = System.nanoTime();
			res = cache.database.delete("events",
					"event_id = " + eventId, null);
			final long cost = TimeUtils.toMillis((System.nanoTime() - startTime ));
			if (cost>EventSizeLimit.getSlowThreshold()){
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
						null, 7004, "deleteEvent excute too long  "+cost+" ms",
						cache.totalCount.get());
			}
			// The total drops by the rows actually deleted, even when that number is not 1.
			cache.totalCount.getAndAdd(-(int)res);

			if (res != 1) {
				String errorMsg = "delete event failed , need delete count is  1 , real delete count is "
						+ res + " ,where COLUMN_ID = "
						+ eventId;
				Logger.debug(errorMsg);
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null,
						7006, errorMsg, cache.totalCount.get());
			} else {
				// The sending count drops only when exactly one row is deleted.
				cache.sendingCount.getAndDecrement();
				Logger.debug("delete event successful , where event id =  "
						+ eventId);
			}
		} else {
			String errorMsg = "delete event but there is no this index  "
					+ index;
			Logger.warn(errorMsg);
			ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null,
					7005, errorMsg, cache.totalCount.get());
		}
		return res;
	}

}
