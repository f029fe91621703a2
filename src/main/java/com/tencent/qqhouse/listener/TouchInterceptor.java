/*
 * Lets a child report its index in its parent and claim down or move touch events.
 */
package com.tencent.qqhouse.listener;

import android.view.MotionEvent;

public interface TouchInterceptor {
	int getIndexInParent();

	boolean onInterceptDown(MotionEvent event);

	boolean onInterceptMove(MotionEvent event);
}
