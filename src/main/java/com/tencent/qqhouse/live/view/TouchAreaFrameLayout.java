/*
 * Frame layout that remembers where the last touch went down, both in screen coordinates and
 * relative to this view, so callers can read it after the event. All other touch handling is left
 * to FrameLayout.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 记录按下坐标的frame layout
 */
public class TouchAreaFrameLayout extends FrameLayout {

    private float downRawX = 0.0f;
    private float downRawY = 0.0f;

    private float downX = 0.0f;
    private float downY = 0.0f;

    public TouchAreaFrameLayout(Context context) {
        super(context);
    }

    public TouchAreaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchAreaFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index bits, so this matches only the first finger's down.
        // A down reaches this method only if no child consumed it. The values keep until the next
        // down and start at 0.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                ev.getRawX();
                ev.getRawY();
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                downX = ev.getX();
                downY = ev.getY();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    public float getDownRawX() {
        return downRawX;
    }

    public float getDownRawY() {
        return downRawY;
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }
}
