/*
 * Click listener that calls onClickConfirmed only after requiredClicks taps, each within 500 ms of
 * the one before it. A longer gap restarts the count at one, so with requiredClicks 3, taps at 0,
 * 300 and 600 ms fire once.
 */
package com.tencent.qqhouse.listener;

import android.view.View;

public abstract class MultiClickListener implements View.OnClickListener {

	/**
	 * 每次点击时间间隔必须在0.5秒内
	 */
	private final static long TIME_INTERVAL = 500;

	/**
	 * 上次点击的时间
	 */
	private long lastClickTime = 0;

	/**
	 * 点击的次数
	 */
	private int clickCount = 0;

	/**
	 * 触发事件所需的点击次数
	 */
	private int requiredClicks;

	public MultiClickListener(int requiredClicks) {
		this.requiredClicks = requiredClicks;
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime > TIME_INTERVAL) {
			clickCount = 1;
		} else {
			clickCount ++;
		}
		lastClickTime = System.currentTimeMillis();

		// The count drops to zero after firing, so the next tap starts a new sequence.
		if (clickCount >= requiredClicks) {
			clickCount = 0;
			onClickConfirmed(v);
		}
	}

	public abstract void onClickConfirmed(View v);
}
