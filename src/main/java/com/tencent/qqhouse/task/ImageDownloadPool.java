/*
 * Downloads images on two worker slots, saves and caches each decoded bitmap, and posts the result
 * or a numeric error code to the listener through the application's post method. addRequest
 * appends a task unless an equal one is pending or running, drops the oldest pending task once the
 * list reaches twenty, and starts a worker in the first idle slot. Workers take tasks from the
 * front, so images load in request order. The pool's own monitor guards the list and the slot
 * flags; addRequest, pollRequest and each worker's poll step all take it.
 */
package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.command.ImageRequest;
import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.http.HttpRequestSender;
import com.tencent.qqhouse.model.HttpResponse2;
import com.tencent.qqhouse.model.ImageTask;
import com.tencent.qqhouse.model.ImageType;
import com.tencent.qqhouse.receiver.ExternalStorageReceiver;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.AppUtils;
import com.tencent.qqhouse.utils.BitmapUtils;

import java.util.ArrayList;

public class ImageDownloadPool {
	/**
	 * Singleton instance
	 */
	private static ImageDownloadPool instance = null;
	
	/**
	 * Pending active requests
	 */
	private ArrayList<ImageTask> pendingRequests;
	
	/**
	 * Http worker thread
	 */
	private ImageThread[] threads;
	
	/**
	 * Task each slot is working on; addRequest compares new tasks against it so a running image is
	 * not queued again, and a slot keeps its finished task until the worker's next poll.
	 */
	ImageTask[] currentRequests;
		
	/**
	 * Pending-list cap: an add that brings the list to this size evicts the oldest pending task.
	 */
	private static final int MAX_IMAGE_RETRY_TIME = 20;
	
	/**
	 * Number of worker slots; addRequest's running check reads slots 0 and 1 directly, so that
	 * check matches a value of two.
	 */
	private static final int THREAD_COUNT = 2;
	/**
	 * true if the thread has been started
	 */
	boolean[] threadRunning;
		
	/**
	 * Constructor
	 */
	public ImageDownloadPool() {
		pendingRequests = new ArrayList<ImageTask>();
		currentRequests = new ImageTask[THREAD_COUNT];
		threads = new ImageThread[THREAD_COUNT];
		threadRunning = new boolean[THREAD_COUNT];

		for(int i = 0; i < threadRunning.length; i++) {
			threadRunning[i] = false;
		}
	}
	
	/**
	 * Get singleton object reference
	 */
	public static synchronized ImageDownloadPool getInstance() {
		if (instance == null) {
			instance = new ImageDownloadPool();
		} 
		return instance;
	}
	
	/**
	 * Add a request into the executor
	 * @param request
	 */
	public synchronized void addRequest(ImageType imageType, ImageRequest request, ImageResponseListener response) {
		if(pendingRequests != null){
			ImageTask task = new ImageTask(imageType, request, response);
			
			// Duplicates are found with ImageTask.equals against the pending list and both running
			// slots; a duplicate is dropped with no callback to its listener.
			if (!pendingRequests.contains(task)) {
				// check if the imageTask is being run by threads.
				if((currentRequests[0] == null || !currentRequests[0].equals(task)) 
						&& (currentRequests[1] == null || !currentRequests[1].equals(task)) ) {
					pendingRequests.add(task);
					
					// Example: the add that makes the size 20 removes index 0, the oldest task,
					// and posts error 102 to its listener, leaving 19.
					if (pendingRequests.size() >= MAX_IMAGE_RETRY_TIME) {
					    ImageTask imageTaskToCancel = pendingRequests.remove(0);
						postError(imageTaskToCancel.getResponse(), imageTaskToCancel.getImageType(), imageTaskToCancel.getRequest().getTag(), 102);
					}
	
					// Look if any running thread available
					for(int i = 0; i < threadRunning.length; i++) {
						// A worker starts only if a slot is idle; otherwise a running worker will
						// poll the new task later.
						if (threadRunning[i] == false) {
							threadRunning[i] = true;
							threads[i] = new ImageThread(this, i);
							threads[i].start();
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Get an image request from the queue
	 */
	final synchronized ImageTask pollRequest() {
		// Workers call this while already holding the pool's monitor; reentrant locking lets the
		// call nest.
		if( pendingRequests == null || pendingRequests.size() == 0) {
			return null;
		} else {
			ImageTask imageTask = pendingRequests.get(0);
			pendingRequests.remove(0);
			return imageTask;
		}
	}
	
	/**
	 * Both post methods wrap the listener call in a runnable handed to the application's post
	 * method, so callbacks are not run on the worker.
	 */
	final void postError(final ImageResponseListener response, final ImageType imageType, final Object tag, final int errorCode) {
		QQHouseApplication app = QQHouseApplication.getInstance();
		app.post(new Runnable() {
			public void run() {
				response.onImageError(imageType, tag, errorCode);
			}
		});				
	}
	
	final void postResult(final ImageResponseListener response, final ImageType imageType, final Object tag, final Bitmap bitmap, final String path) {
		QQHouseApplication app = QQHouseApplication.getInstance();
		app.post(new Runnable() {
			public void run() {
		        response.onImageReceived(imageType, tag, bitmap, path);
			}
		});		
	}

	static class ImageThread extends Thread {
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
		
		public Bitmap getBitmapFromNet(ImageRequest imageRequest, ImageResponseListener imageResponseListener) {
			// A local-only request, a non-OK status or an empty body yields null, which run
			// reports as error 102.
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
			synchronized(pool) {
				pool.threadRunning[runId] = true;
			}
			while (!cancel) {

				synchronized(pool) {
					// The poll and the empty check share one hold of the monitor that addRequest
					// holds while scanning slots, so a task added meanwhile is either polled here
					// or finds this slot idle and gets a new worker.
					pool.currentRequests[runId] = pool.pollRequest();
					if (pool.currentRequests[runId] == null) {
						pool.threadRunning[runId] = false;
						return;
					}
				}
				
				ImageRequest imageRequest = pool.currentRequests[runId].getRequest();
				ImageResponseListener imageResponseListener = pool.currentRequests[runId].getResponse();
				ImageType imageType = pool.currentRequests[runId].getImageType();

				// With network state 0 the task fails at once with 104, and no request is sent.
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
					
					// Saves to the request's file path at quality 85 only when external storage is
					// flagged ready; caching and the result callback go ahead either way.
					if (ExternalStorageReceiver.storageReady) {
						BitmapUtils.saveBitmap(bitmap, imageRequest.getFilePath(), 85);
					}
					
					if (bitmap != null) {
						// When storage is low, the in-memory cache is trimmed before the bitmap is
						// cached under its type and file path.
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
			// Reached only when cancel ends the loop; the empty-list exit returns earlier after
			// clearing the flag itself.
			synchronized(pool) {
				pool.threadRunning[runId] = false;
			}
		}
	}
}
