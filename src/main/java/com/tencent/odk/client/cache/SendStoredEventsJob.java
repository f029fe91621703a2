package com.tencent.odk.client.cache;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.core.EventBatch;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.service.core.NetworkChecker;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TaskExecutor;
import com.tencent.odk.client.utils.TimeUtils;

import java.util.List;

/**
 * 发送存储事件的Job
 * <p>
 *  
 * 发送存储的数据项。 主要流程是：
 * 1.在所有判断无误后将事件按批次发送. 
 * 2.从数据库读出记录，标记为发送中状态，然后追加到EventBatch中.
 * 
 */
class SendStoredEventsJob implements Runnable {

	final EventStore cache;

	SendStoredEventsJob(EventStore cache) {
		this.cache = cache;
	}

	public void run() {
		if (!cache.ready) {
			return;
		}

		if (cache.totalCount.get() == 0
				|| cache.totalCount.get() == cache.sendingCount.get()) { 
			// 等于的情况下，存储中的数据都是正在发送的，不用继续了。
			return; // 这里的条件是：没存数据，或者都正在发了。 
		}
		if (cache.sendingCount.get() >= EventSizeLimit.getMaxCount()) {
			return; // 已达本轮最大发送量，不发送，返回。
		}

		try {
			final int sendingCount = cache.sendingCount.get();
			int maxCanSendEvent =  EventSizeLimit.getMaxCount();
			// Events stored but not yet sending. Example: total 50 and sending 10 gives 40.
			final int unsendCount = (int)(cache.totalCount.get() - sendingCount);
			if (cache.sendingCount.get() != 0){ // 扣除正在发送的条数
				maxCanSendEvent = maxCanSendEvent - sendingCount;
			}
			// Example: limit 30, sending 10 and 40 unsent gives min(20, 40) = 20 events this run.
			if (maxCanSendEvent > unsendCount){ // 取两者的最小值
				maxCanSendEvent= unsendCount;
			}
			
			final int batchSize = OdkConfig.getBatchSize();
			// Rounds up. Example: 20 events with batch size 8 gives 3 batches. The batch size must
			// not be zero.
			int needSendTime = maxCanSendEvent / batchSize; //待发送条数 /分批发送个数
			if (maxCanSendEvent % batchSize != 0) {
				needSendTime++;
			}
			Logger.debug("sendStoredEvent , totalCount : "
					+ cache.totalCount.get() + " , isSendingCount :  "
					+ cache.sendingCount + " maxCanSendEvent : "
					+ maxCanSendEvent);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < needSendTime; i++) {
				// Stops early when the network is down or no records come back. Batches already
				// submitted are still uploaded.
				if (NetworkChecker.getInstance(null).isAvailable() == false){
					return;
				}
				List<EventRecord> recordsToSend = cache.queryRecords(OdkConfig.getBatchSize());
				if (recordsToSend == null || recordsToSend.size() == 0) {
					return;
				}
				int updateCount = cache.markSending(recordsToSend);
				if (updateCount == 0) { // 没有一条状态更新成功
					
					String errorMsg = "sendingEvent failed, this time not send store, need update count is  "
							+ recordsToSend.size();
					ErrorReporter.getInstance(
							EventDispatcher.getAppContext())
							.report(null, 7006, errorMsg, cache.totalCount.get());
					return;
				}
				if (updateCount != recordsToSend.size()) { // 只更新了一部分
					String errormsg = "sendingEvent excute error , need update count is  "
							+ recordsToSend.size()
							+ " real update size = "
							+ updateCount;
					ErrorReporter.getInstance(EventDispatcher.getAppContext())
							.report(null, 7006,
									errormsg, cache.totalCount.get());
				}

				EventBatch eventBatch = new EventBatch(
						EventDispatcher.getAppContext(), recordsToSend);
				sb.append("[");
				for (EventRecord record : recordsToSend) {
					String content = record.getContent();
					String afterMod = TimeUtils.formatRecord(content,
							record.getSendCount());
					record.setContent(null);// release memory
					sb.append(afterMod).append(',');
				}
				// The record list is not empty here, so the last character is always a trailing
				// comma, which is replaced by the closing bracket.
				sb.deleteCharAt(sb.length() - 1).append("]");
				final byte[] data = TimeUtils.toBytes(sb.toString());
				// The builder is reused for every batch, so it is cleared after each one.
				sb.delete(0, sb.length());
				// The upload runs as a separate task; this loop does not wait for it.
				TaskExecutor.submit(new SendBatchJob(this, data, eventBatch));
			}

		} catch (Throwable e) {
			Logger.error("sendStoredEvent", e);
			ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(e,
					7003,
					"sendStoredEvent " + e.toString(),
					cache.totalCount.get());
		}
	}
}
