/*
 * Runnable that holds one decoded image's listener, type, tag, bitmap and file path, so the
 * success callback can run later for the owning ImageFileReadPool.
 */
package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.model.ImageType;

class ImageFileReadPool$3 implements Runnable {
		final ImageFileReadPool reader;
		final ImageResponseListener response;
		final ImageType imageType;
		final Object tag;
		final Bitmap bitmap;
		final String path;
		
		ImageFileReadPool$3(ImageFileReadPool imageFileReadPool,
				ImageResponseListener response, ImageType imageType,
				Object tag, Bitmap bitmap, String path) {
			reader = imageFileReadPool;
			this.response = response;
			this.imageType = imageType;
			this.tag = tag;
			this.bitmap = bitmap;
			this.path = path;
		}
		@Override
		public void run() {
			// Passes the stored bitmap and path to onImageReceived unchanged, on whichever thread
			// runs this.
			response.onImageReceived(imageType, tag, bitmap, path);
		}
	}
