package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.command.ImageRequest;
import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.model.ImageTask;
import com.tencent.qqhouse.model.ImageType;

import java.util.ArrayList;

/**
 * Downloads images on up to two worker threads in the order requests were added. Bitmaps or
 * numeric error codes reach listeners through QQHouseApplication.post.
 */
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
	 * Task being run by each worker; addRequest compares against both so a duplicate is not
	 * queued.
	 */
	ImageTask[] currentRequests;
		
	private static final int MAX_IMAGE_RETRY_TIME = 20;
	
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
			
			// A request equal to a queued or running task, by ImageTask.equals, is ignored and
			// gets no callback.
			if (!pendingRequests.contains(task)) {
				// check if the imageTask is being run by threads.
				if((currentRequests[0] == null || !currentRequests[0].equals(task)) 
						&& (currentRequests[1] == null || !currentRequests[1].equals(task)) ) {
					pendingRequests.add(task);
					
					// Caps the queue: on reaching 20, the oldest task is dropped with error 102.
					// Example: 19 queued plus one new leaves 19.
					if (pendingRequests.size() >= MAX_IMAGE_RETRY_TIME) {
					    ImageTask imageTaskToCancel = pendingRequests.remove(0);
						postError(imageTaskToCancel.getResponse(), imageTaskToCancel.getImageType(), imageTaskToCancel.getRequest().getTag(), 102);
					}
	
					// Look if any running thread available
					for(int i = 0; i < threadRunning.length; i++) {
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
		// Removes from the head, so tasks run in the order they were added.
		if( pendingRequests == null || pendingRequests.size() == 0) {
			return null;
		} else {
			ImageTask imageTask = pendingRequests.get(0);
			pendingRequests.remove(0);
			return imageTask;
		}
	}
	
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

}
