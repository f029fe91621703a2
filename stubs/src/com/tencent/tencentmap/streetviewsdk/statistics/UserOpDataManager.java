/*
 * Stand-in for the street-view usage counters (the maker's statistics service, which is not
 * available here): counts are kept in memory and nothing is sent.
 */
package com.tencent.tencentmap.streetviewsdk.statistics;

import java.util.HashMap;

public class UserOpDataManager {
	private static UserOpDataManager sInstance;
	private final HashMap<String, Integer> mCounts = new HashMap<String, Integer>();

	public static UserOpDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new UserOpDataManager();
		}
		return sInstance;
	}

	public void init() {
	}

	public synchronized void accumulate(String key) {
		Integer count = mCounts.get(key);
		mCounts.put(key, count == null ? 1 : count + 1);
	}

	public void save() {
	}

	public synchronized void destory() {
		mCounts.clear();
	}
}
