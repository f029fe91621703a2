package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.command.ImageRequest;
import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.http.HttpRequestSender;
import com.tencent.qqhouse.model.HttpResponse2;
import com.tencent.qqhouse.model.ImageType;
import com.tencent.qqhouse.receiver.ExternalStorageReceiver;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.AppUtils;
import com.tencent.qqhouse.utils.BitmapUtils;

/**
 * Worker for ImageDownloadPool; runs queued image tasks until cancelled or the queue is empty.
 */
class ImageThread extends Thread {
		final ImageDownloadPool pool;
		private int runId = 0;
		private boolean cancel = false;
		
		public ImageThread(ImageDownloadPool owner, int threadId) {
			super();
			pool = owner;
			runId = threadId;
		}
		
		public void cancel() {
			cancel = true;
		}
		
		/**
		 * Returns null for local-only requests and for non-OK or empty responses; otherwise
		 * returns what BitmapUtils.decodeByteArray gives.
		 */
		public Bitmap getBitmapFromNet(ImageRequest imageRequest, ImageResponseListener imageResponseListener) {
			if(!imageRequest.isLocalOnly()){
				HttpRequestSender httpSender = new HttpRequestSender(imageRequest);
				HttpResponse2 response = httpSender.execute();
				if(HttpCode.STATUS_OK == response.getCode() && response.getData() != null && response.getData().length > 0) {
					return BitmapUtils.decodeByteArray(response.getData());
				}
			}
			return null;
		}
		
		/**
		 * Thread entry
		 */
		public void run() {
			// threadRunning is written under the pool lock, the same lock addRequest holds when
			// reading it.
			synchronized(pool) {
				pool.threadRunning[runId] = true;
			}
			while (!cancel) {

				synchronized(pool) {
					pool.currentRequests[runId] = pool.pollRequest();
					if (pool.currentRequests[runId] == null) {
						pool.threadRunning[runId] = false;
						return;
					}
				}
				
				ImageRequest imageRequest = pool.currentRequests[runId].getRequest();
				ImageResponseListener imageResponseListener = pool.currentRequests[runId].getResponse();
				ImageType imageType = pool.currentRequests[runId].getImageType();

				// When networkState is 0, the task fails with 104 before any request is made.
				if (NetStatusReceiver.networkState == 0) {
					pool.postError(imageResponseListener, imageType, imageRequest.getTag(), 104);
					continue;
				}

				try {
					Bitmap bitmap = getBitmapFromNet(imageRequest, imageResponseListener);
					if (bitmap == null) {
						pool.postError(imageResponseListener, imageType, imageRequest.getTag(), 102);
						continue;
					}
					
					// Saved at quality 85 only when external storage is ready; the bitmap is
					// cached and delivered either way.
					if (ExternalStorageReceiver.storageReady) {
						BitmapUtils.saveBitmap(bitmap, imageRequest.getFilePath(), 85);
					}
					
					if (bitmap != null) {
						if (AppUtils.isStorageLow()) {
						    ImageCache.trimCache();
						}
						ImageCache.put(imageType, imageRequest.getFilePath(), bitmap);
						pool.postResult(imageResponseListener, imageType, imageRequest.getTag(), bitmap, imageRequest.getFilePath());
					} else {
						pool.postError(imageResponseListener, imageType, imageRequest.getTag(), 103);
					}
				} catch (OutOfMemoryError e) {
					pool.postError(imageResponseListener, imageType, imageRequest.getTag(), 103);
				} catch (Exception e) {
					pool.postError(imageResponseListener, imageType, imageRequest.getTag(), 102);
				}
			}
			synchronized(pool) {
				pool.threadRunning[runId] = false;
			}
		}
}
