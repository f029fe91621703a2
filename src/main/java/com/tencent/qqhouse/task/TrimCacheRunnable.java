/*
 * Shrinks both image caches to the given percentage of their current size, multiplying in long so
 * the product can't overflow int; for example 50 turns a size of 1000 into 500.
 */
package com.tencent.qqhouse.task;

/**
 * 将LruCache裁剪到当前大小的百分之几
 */
final class TrimCacheRunnable implements Runnable {

	final int percent;

	TrimCacheRunnable(final int value) {
		this.percent = value;
	}

	@Override
	public void run() {
		ImageCache.pngCache.trimToSize((int) ((long) ImageCache.pngCache.size() * percent / 100));
		ImageCache.bitmapCache.trimToSize((int) ((long) ImageCache.bitmapCache.size() * percent / 100));
	}

}
