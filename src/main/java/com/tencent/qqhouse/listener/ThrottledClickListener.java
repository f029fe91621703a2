/*
 * Click listener that passes a click to onThrottledClick only when more than 300 ms have passed
 * since the last click it passed on. Dropped clicks don't extend the window.
 */
package com.tencent.qqhouse.listener;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
	/**
	 * 控制间隔
	 */
	private final static long TIME_INTERVAL = 300;
	/**
	 * 上次点击时间
	 */
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long curTime = System.currentTimeMillis();
		if (curTime - lastClickTime > TIME_INTERVAL) {
			lastClickTime = curTime;
			onThrottledClick(v);
		}
	}

	public abstract void onThrottledClick(View v);

}
