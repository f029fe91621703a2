/*
 * Runnable that loads one task's bitmap from its prepared file path, caches it, and hands the
 * outcome to the owning ImageFileReadPool. The constructor copies the type, request, listener and
 * path out of the task; run decodes, reports a result or error 105 through the pool's post
 * methods, then releases the task.
 */
package com.tencent.qqhouse.task;

import android.graphics.Bitmap;

import com.tencent.qqhouse.command.ImageRequest;
import com.tencent.qqhouse.command.ImageResponseListener;
import com.tencent.qqhouse.model.ImageTask;
import com.tencent.qqhouse.model.ImageType;
import com.tencent.qqhouse.utils.AppUtils;
import com.tencent.qqhouse.utils.BitmapUtils;

class ImageFileReadPool$1 implements Runnable {
final ImageFileReadPool reader;
final ImageTask imageTask;
final String preparedfilePath;
private ImageType imageType;
private ImageRequest request;
private ImageResponseListener response;
private Bitmap retBitmap;

		ImageFileReadPool$1(ImageFileReadPool imageFileReadPool, ImageTask imageTask2) {
			reader  = imageFileReadPool;
			imageTask = imageTask2;
			imageType = imageTask.getImageType();
			request = imageTask.getRequest();
			response = imageTask.getResponse();
			preparedfilePath = imageTask.getFilePath();
		}

		@Override
		public void run() {
			// Any null decode is reported as error 105 instead of a result.
			retBitmap = BitmapUtils.decodeFile(preparedfilePath);
			if (retBitmap != null) {
				if (AppUtils.isStorageLow()) {
				    ImageCache.trimCache();
				}
				// The cache key is the request's file path, while decoding and the posted path use
				// the task's prepared path.
				ImageCache.put(imageType, request.getFilePath(), retBitmap);
				reader.postResult(response, imageType, request.getTag(), retBitmap, preparedfilePath);
			} else {
				reader.postError(response, imageType, request.getTag(), 105);	
			}

			//ToDo 在这里是否需要release
			imageTask.release(null);
		}
		
	}
