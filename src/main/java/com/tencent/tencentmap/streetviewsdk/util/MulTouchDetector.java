/*
 * Turns raw MotionEvents into two-finger callbacks. The second finger down starts a gesture and
 * records its start spacing, time and midpoint. Moves report spacing deltas, and dropping back to
 * one finger reports the up and possibly a tap. The final up or cancel ends the gesture. The
 * fields hold state across calls, so every event of a touch sequence must pass through onMulTouch
 * in order.
 */
package com.tencent.tencentmap.streetviewsdk.util;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 双指手势: 按下, 拉伸(距离变化), 抬起, 以及双指轻点
 */
public class MulTouchDetector {

	public interface MulTouchListener {
		void onMulPointerDown(float x1, float y1, float x2, float y2);

		void onMulPointerUp(MotionEvent event);

		boolean on2PointerMove(double distanceChange);

		void onDoubleFingerTap(PointF point);
	}

	/** A two-finger touch shorter than this, that hardly moved, is a two-finger tap. */
	private static final long TAP_TIMEOUT = 300;
	/**
	 * Measured in pixels of net change in finger spacing, so two fingers sliding together by the
	 * same amount stay within it.
	 */
	private static final float TAP_SLOP = 20;

	private MulTouchListener mListener;
	private boolean mIsMulTouch;
	private double mStartDistance;
	private double mLastDistance;
	private long mDownTime;
	private PointF mCenter;

	public MulTouchDetector(MulTouchListener listener) {
		mListener = listener;
	}

	private static double distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Returns true for every event from the second finger down until the last finger is up.
	 */
	public boolean onMulTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mIsMulTouch = true;
				// Both distances start equal, so the first move reports the change from the
				// initial spacing. For example, fingers at (100,200) and (300,400) give a spacing
				// of about 282.8 and a midpoint of (200,300).
				mStartDistance = mLastDistance = distance(event);
				mDownTime = event.getEventTime();
				mCenter = new PointF((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mListener.onMulPointerDown(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			}
			return mIsMulTouch;
		case MotionEvent.ACTION_MOVE:
			// Only the first two pointers are measured. After one finger of two lifts, moves are
			// swallowed without callbacks until the last finger is up.
			if (mIsMulTouch && event.getPointerCount() >= 2) {
				double d = distance(event);
				double change = d - mLastDistance;
				mLastDistance = d;
				mListener.on2PointerMove(change);
			}
			return mIsMulTouch;
		case MotionEvent.ACTION_POINTER_UP:
			// A count of 2 still includes the lifting finger, so this fires when the gesture drops
			// to one finger; a third finger lifting is ignored.
			if (mIsMulTouch && event.getPointerCount() == 2) {
				mListener.onMulPointerUp(event);
				// For example, a touch of 250 ms whose spacing ended 12 px from its start is a
				// tap; 300 ms or 20 px is not.
				if (event.getEventTime() - mDownTime < TAP_TIMEOUT
						&& Math.abs(mLastDistance - mStartDistance) < TAP_SLOP) {
					mListener.onDoubleFingerTap(mCenter);
				}
			}
			return mIsMulTouch;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasMulTouch = mIsMulTouch;
			// The flag is reset here rather than on pointer up, so the remaining single finger's
			// events stay claimed until the gesture fully ends.
			mIsMulTouch = false;
			return wasMulTouch;
		default:
			return mIsMulTouch;
		}
	}
}
