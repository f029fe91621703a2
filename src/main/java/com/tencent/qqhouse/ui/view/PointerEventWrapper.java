/*
 * Answers position queries for a given pointer index directly from the wrapped MotionEvent's
 * per-pointer coordinates.
 */
package com.tencent.qqhouse.ui.view;

import android.view.MotionEvent;

public class PointerEventWrapper extends MotionEventWrapper {

    protected PointerEventWrapper(MotionEvent event) {
        super(event);
    }

    @Override
    public float getXAt(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getYAt(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
