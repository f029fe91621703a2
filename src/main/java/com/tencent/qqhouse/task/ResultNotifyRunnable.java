/*
 * Holds a decoded bitmap together with its listener, image type, tag and path so that the pool can
 * post it to the main handler; when the handler runs it, run hands them to the listener's
 * onResult.
 */
package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.model.ImageType;

class ResultNotifyRunnable implements Runnable {
	final PngImageDownloadPool pool;
	final ImageResponseListener response;
	final ImageType imageType;
	final Object tag;
	final Bitmap bitmap;
	final String path;

	ResultNotifyRunnable(PngImageDownloadPool pool, final ImageResponseListener response, final ImageType imageType, final Object tag, Bitmap bitmap, String path) {
		this.pool = pool;
		this.response = response;
		this.imageType = imageType;
		this.tag = tag;
		this.bitmap = bitmap;
		this.path = path;
	}

	@Override
	public void run() {
		response.onResult(imageType, tag, bitmap, path);
	}

}
