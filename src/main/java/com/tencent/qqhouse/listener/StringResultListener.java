/*
 * Callback that hands a single String result to onResult.
 */
package com.tencent.qqhouse.listener;

public interface StringResultListener {
	void onResult(String s);
}
