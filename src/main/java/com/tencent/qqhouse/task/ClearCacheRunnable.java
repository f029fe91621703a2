/*
 * Empties both image caches, the bitmap cache and the png cache, when run.
 */
package com.tencent.qqhouse.task;

/**
 * 清空LruCache里面存储的内容
 */
final class ClearCacheRunnable implements Runnable {

	ClearCacheRunnable() {
	}

	@Override
	public void run() {
		ImageCache.bitmapCache.evictAll();
		ImageCache.pngCache.evictAll();
	}

}
