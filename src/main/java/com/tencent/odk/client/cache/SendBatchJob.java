package com.tencent.odk.client.cache;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.service.core.EventBatch;
import com.tencent.odk.client.utils.Uploader;

/**
 * 将批量数据提交至发送接口<p>
 * 由SendStoredEventsJob提交执行
 */
class SendBatchJob implements Runnable {

	final SendStoredEventsJob owner;
	final byte[] bytes;
	final EventBatch request;
	
	SendBatchJob(SendStoredEventsJob owner, byte[] bytes,
			EventBatch request) {
		this.owner = owner;
		this.bytes = bytes;
		this.request = request;
	}
	
	/**
	 * Runs on the task executor and uploads the bracketed payload together with the EventBatch
	 * built from the same records.
	 */
	@Override
	public void run() {
		//将批次请求发送至后台
		Uploader.upload(OdkConfig.getContext(), bytes, request);
	}

}
