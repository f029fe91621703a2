package com.tencent.odk.client.cache;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TimeUtils;

/**
 * 重置记录状态Job<p>
 * 将符合where条件的记录状态重置为“待发送”，
 * 更新条数与预期数量一致说明更新成功。
 *
 */
class ResetEventStatusJob extends DbTask {

	final EventStore cache;
	final String where;
	final int whereCount;

	/**
	 * .
	 * @param cache
	 *            外部调用的数据库操作类指针
	 * @param index
	 *            下标
	 * @param saveResult
	 *            是否存储执行结果
	 * @param where
	 *            要更新的where条件
	 * @param whereCount
	 *            要更新的where 的数量
	 */
	ResetEventStatusJob(EventStore cache, int index, boolean saveResult,String where,int whereCount) {
		super(cache,index,saveResult);
		this.cache = cache;
		this.where = where;
		this.whereCount = whereCount;
	}

	/**
	 * Sets status to 1 on every row matching where and returns the number of rows updated. A count
	 * other than whereCount is reported as 7006, but the method still goes on.
	 */
	@Override
	public long execute() {
		// statusValues belongs to the store and is reused, so it is set again before each update.
		cache.statusValues.put("status",
				1);
		final long startTime = System.nanoTime();
		final int res = cache.database.update("events",
				cache.statusValues, where, null);
		final long endTime = System.nanoTime();
		if (res != whereCount) {
			String errorMsg = "recoverySendingEvent failed， need update count is" +
					" "+whereCount+" real update size = "+res+" where : " + where;
			Logger.warn(errorMsg);
			ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null,
					7006, errorMsg, cache.totalCount.get());
		} else {
			Logger.debug("set "+where+" no send successful ");
		}
		// The sending count drops by the rows actually reset, not by whereCount.
		cache.sendingCount.getAndAdd(-res);
		long dbCost = TimeUtils.toMillis((endTime - startTime));
		if (dbCost>EventSizeLimit.getSlowThreshold()){
			ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
					null, 7004, "recoverySendingEvent list excute too long  "+dbCost+" ms", cache.totalCount.get());
		}

		return res;
	}

}
