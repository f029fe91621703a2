/*
 * Backing map for the cache, which evicts entries once it holds more than the cache's maxSize.
 */
package com.tencent.qqhouse.utils;

import java.util.LinkedHashMap;
import java.util.Map;

class LRUCache$1 extends LinkedHashMap {
	private static final long serialVersionUID = 1L;
	final LRUCache cache;

	LRUCache$1(LRUCache cache, int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.cache = cache;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry entry) {
		return size() > this.cache.maxSize;
	}
}
