package com.tencent.odk.client.cache;

/**
 * 调用EventStore统计事件数量的Job <p>
 *
 */
class CountEventsJob extends DbTask {

	final EventStore cache;

	CountEventsJob(EventStore cache,int index, boolean saveResult){
		super(cache,index,saveResult);
		this.cache = cache;

	}
	/**
	 * The count is kept under index only if saveResult is set.
	 */
	@Override
	public long execute() {
		return cache.countEvents();
	}

}
