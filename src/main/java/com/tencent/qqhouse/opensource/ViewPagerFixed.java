/*
 * ViewPager subclass whose two touch entry points forward to the base class. Each of them turns an
 * IllegalArgumentException into a false return, so the event is dropped instead of the exception
 * being passed up.
 */
package com.tencent.qqhouse.opensource;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager 与可缩放图片同用时，多指手势可能让 ViewPager 抛出 IllegalArgumentException
 * （pointerIndex out of range）；此处吞掉该异常，当作事件未处理
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // Returning false reports the event as unhandled, so this view simply loses the
            // gesture that raised the exception.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // False here means the pager does not take over the gesture, so the event goes on to
            // its children.
            return false;
        }
    }
}
