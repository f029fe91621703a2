/*
 * Holds the listener, image type, tag and error code of one failed image request so that the pool
 * can post it to the main handler; when it runs it hands them to the listener's onError.
 */
package com.tencent.qqhouse.task;

import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.model.ImageType;

class ErrorNotifyRunnable implements Runnable {
	final PngImageDownloadPool pool;
	final ImageResponseListener response;
	final ImageType imageType;
	final Object tag;
	final int errorCode;

	ErrorNotifyRunnable(PngImageDownloadPool pool, final ImageResponseListener response, final ImageType imageType, final Object tag, final int error) {
		this.pool = pool;
		this.response = response;
		this.imageType = imageType;
		this.tag = tag;
		this.errorCode = error;
	}

	@Override
	public void run() {
		response.onError(imageType, tag, errorCode);
	}

}
