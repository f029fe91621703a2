/*
 * Runnable that holds one image error's listener, type, tag and code and, when run, reports them
 * through onImageError for the owning ImageFileReadPool.
 */
package com.tencent.qqhouse.task;

import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.model.ImageType;

class ImageFileReadPool$2 implements Runnable {
		final ImageFileReadPool reader;

		final ImageResponseListener response;
		final ImageType imageType;
		final Object tag;
		final int errorCode;
		
		ImageFileReadPool$2(ImageFileReadPool imageFileReadPool,
				ImageResponseListener response, ImageType imageType,
				Object tag, int errorCode) {
			reader = imageFileReadPool;
			this.response = response;
			this.imageType = imageType;
			this.tag = tag;
			this.errorCode = errorCode;
		}
		@Override
		public void run() {
			// Delivers the stored error unchanged, on whichever thread runs this.
			response.onImageError(imageType, tag, errorCode);
		}
	}
