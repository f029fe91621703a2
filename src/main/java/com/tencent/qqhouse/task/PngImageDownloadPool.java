/*
 * Singleton that queues image download tasks and runs them on at most two ImageThread workers, one
 * per slot. enqueue adds a task, drops duplicates of queued or in-flight tasks, and starts a
 * worker in the first idle slot. Workers take tasks through pollTask and report through postError
 * and postResult, which post the callback to the application's main handler. pendingTasks is the
 * lock for every change to the queue.
 */
package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.command.ImageRequest;
import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.model.ImageTask;
import com.tencent.qqhouse.model.ImageType;

import java.util.ArrayList;

/**
 * Java thread加载图片
 * 
 */
public class PngImageDownloadPool {

	private ArrayList<ImageTask> pendingTasks;
	ImageTask currentTasks[];
	private ImageThread[] threads;
	boolean threadRunning[];
	private static PngImageDownloadPool instance = null;

	private PngImageDownloadPool() {
		this.pendingTasks = new ArrayList<ImageTask>();
		this.currentTasks = new ImageTask[2];
		this.threads = new ImageThread[2];
		this.threadRunning = new boolean[threads.length];
		for (int i = 0; i < threadRunning.length; i++) {
			threadRunning[i] = false;
		}
	}

	public static synchronized PngImageDownloadPool getInstance() {
		if (instance == null) {
			instance = new PngImageDownloadPool();
		}
		return instance;
	}

	public void enqueue(ImageType imageType, ImageRequest request, ImageResponseListener listener) {
		synchronized (this.pendingTasks) {
			ImageTask newTask = new ImageTask(imageType, request, listener);
			// Duplicates are found through ImageTask.equals; a repeated request is dropped with no
			// callback at all.
			if (pendingTasks.contains(newTask)
			// 不能有重复的
			   || (currentTasks[0] != null && currentTasks[0].equals(newTask)) || (currentTasks[1] != null && currentTasks[1].equals(newTask))
			) {
				return;
			}
			pendingTasks.add(newTask);
			// 最多丢弃最老的旧数据
			if (this.pendingTasks.size() >= 20) {
				ImageTask earliest = this.pendingTasks.remove(0);
				postError(earliest.getListener(), earliest.getImageType(), earliest.getRequest().getTag(), 102);
			}
			// 去分发
			for (int i = 0; i < threadRunning.length; i++) {
				if (!threadRunning[i]) {
					threadRunning[i] = true;
					threads[i] = new ImageThread(this, i);
					threads[i].start();
					break;
				}
			}
		}
	}

	/**
	 * 取出任务
	 */
	final ImageTask pollTask() {
		ImageTask task;
		synchronized (this.pendingTasks) {
			// Returns null on an empty queue, which tells the calling worker to stop.
			if (this.pendingTasks.size() == 0) {
				task = null;
			} else {
				task = this.pendingTasks.get(0);
				this.pendingTasks.remove(0);
			}
			return task;
		}
	}

	final void postError(ImageResponseListener response, ImageType imageType, Object tag, int errorCode) {
		QQHouseApplication.getMainHandler().post(new ErrorNotifyRunnable(this, response, imageType, tag, errorCode));
	}

	final void postResult(ImageResponseListener response, ImageType imageType, Object tag, Bitmap result, String url) {
		QQHouseApplication.getMainHandler().post(new ResultNotifyRunnable(this, response, imageType, tag, result, url));
	}
}
