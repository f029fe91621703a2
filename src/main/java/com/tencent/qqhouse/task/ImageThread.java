/*
 * Worker thread for the download pool. Each worker takes tasks from the pool's shared pending
 * queue until the queue is empty or the worker is cancelled. For each task it fetches the image
 * over HTTP and decodes it, then saves it when external storage is available, caches it and posts
 * the bitmap or an error code back through the pool. A thread owns one slot, chosen by runId, in
 * pool.threadRunning and pool.currentTasks, so enqueue can see which slots are free and which
 * tasks are in flight.
 */
package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.command.ImageRequest;
import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.http.HttpEngine$HttpCode;
import com.tencent.qqhouse.http.HttpRequestSender;
import com.tencent.qqhouse.model.HttpResponse2;
import com.tencent.qqhouse.model.ImageType;
import com.tencent.qqhouse.receiver.ExternalStorageReceiver;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.AppUtils;
import com.tencent.qqhouse.utils.BitmapUtils;

/**
 * 图片请求分发器,分发器工作在线程中
 * 
 * 
 */
class ImageThread extends Thread {

	final PngImageDownloadPool pool;
	private boolean cancel;
	private int runId = 0;

	public ImageThread(PngImageDownloadPool pool, int id) {
		this.pool = pool;
		this.cancel = false;
		runId = id;
	}

	public void cancel() {
		this.cancel = true;
	}

	/**
	 * Returns null for local requests, for any status other than OK, and for a missing or empty
	 * body; only a non-empty OK body is decoded.
	 */
	public Bitmap getBitmapFromNet(ImageRequest request, ImageResponseListener listener) {
		if (!request.isLocal()) {
			HttpResponse2 entity = new HttpRequestSender(request).send();
			if (entity.getCode() == HttpEngine$HttpCode.STATUS_OK && entity.getData() != null && entity.getData().length > 0) {
				return BitmapUtils.decode(entity.getData());
			}
		}
		return null;
	}

	@Override
	public void run() {
		pool.threadRunning[runId] = true;
		while (!this.cancel) {
			try {
				// 取出任务执行
				pool.currentTasks[runId] = pool.pollTask();
				// An empty queue ends this thread; enqueue starts a fresh one in this slot once
				// threadRunning is false again.
				if (pool.currentTasks[runId] == null) {
					break;
				}
				ImageRequest request = pool.currentTasks[runId].getRequest();
				ImageResponseListener listener = pool.currentTasks[runId].getListener();
				ImageType imageType = pool.currentTasks[runId].getImageType();
				// Error 104 is posted without any request when NetStatusReceiver.netStatus is 0.
				if (NetStatusReceiver.netStatus == 0) {
					pool.postError(listener, imageType, request.getTag(), 104);
				} else {
					Bitmap entity = null;
					try {
						entity = getBitmapFromNet(request, listener);
						if (null == entity) {
							pool.postError(listener, imageType, request.getTag(), 102);
						} else {
							// 先保存在本地
							if (ExternalStorageReceiver.available)// sd卡可用
								BitmapUtils.saveBitmap(entity, request.getPath(), 85);
							// 请求分发
							if (null != entity) {
								if (AppUtils.isMemoryLow()) {
									ImageCache.clear();
								}
								ImageCache.put(imageType, request.getPath(), entity);
								pool.postResult(listener, imageType, request.getTag(), entity, request.getPath());
							} else {
								pool.postError(listener, imageType, request.getTag(), 103);
							}
						}
					} catch (OutOfMemoryError e) {
						pool.postError(listener, imageType, request.getTag(), 103);
						// After an out-of-memory error both caches are trimmed to half their
						// current size.
						ImageCache.trimToPercent(50);
					} catch (Exception e) {
						// 网络原因的异常放在catch中
						pool.postError(listener, imageType, request.getTag(), 102);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (pool.currentTasks[runId] != null) {
					// Calls setResult(null) on the finished task after every attempt, whether it
					// succeeded or failed.
					pool.currentTasks[runId].setResult(null);
				}
			}
		}
		// Freeing the slot lets a later enqueue start a new thread here.
		pool.threadRunning[runId] = false;
	}

}
