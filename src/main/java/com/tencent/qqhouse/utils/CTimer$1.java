/*
 * One timer tick that queues itself again before it notifies the listener.
 */
package com.tencent.qqhouse.utils;

class CTimer$1 implements Runnable {
	final CTimer timer;

	CTimer$1(CTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		// Converts seconds to milliseconds: a delaySeconds of 1.5 posts the task 1500 ms later.
		this.timer.handler.postDelayed(this.timer.task, (long) (this.timer.delaySeconds * 1000.0F));
		if (this.timer.listener != null)
			this.timer.listener.onTick(this.timer);
	}
}
