/*
 * A ViewPager that asks its ancestors to stop intercepting touches once a drag clearly goes
 * sideways, and releases them when the drag turns vertical or the finger lifts. The start point is
 * stored in raw screen coordinates on ACTION_DOWN, in both onInterceptTouchEvent and onTouchEvent.
 * Each ACTION_MOVE then compares the current point against it.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决了ScrollView和ViewPager的触摸事件冲突
 */
public class Viewpager4ScrollView extends ViewPager {
    private int downX;
    private int downY;
    /**
     * Pixels a drag must exceed on its dominant axis before ownership changes; it is a fixed
     * count, not scaled by density.
     */
    private int touchSlop = 30;

    public Viewpager4ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Clearing the disallow flag on lift lets the parent intercept the next gesture
                // again.
                getParent().requestDisallowInterceptTouchEvent(false);
                performClick();
                break;

            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getRawX();
                int moveY = (int) ev.getRawY();
                int diffX = Math.abs(moveX - downX);
                int diffY = Math.abs(moveY - downY);
                // Example: a move of 10 px across and 40 px down gives diffY 40 > diffX 10 and 40
                // > 30, so the parent may scroll; a 25 px drag in any direction changes nothing.
                if ((diffY > diffX) && (diffY > touchSlop)) { // 竖直滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if ((diffX > diffY) && (diffX > touchSlop)) { // 横向滑动
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every ACTION_DOWN passes through here, even when a child consumes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
