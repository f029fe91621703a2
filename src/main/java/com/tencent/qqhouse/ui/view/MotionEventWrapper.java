package com.tencent.qqhouse.ui.view;

import android.view.MotionEvent;

/**
 * A class whose methods delegate to MotionEvent methods, supporting
 * only a single pointer.
 *
 * 如果能加载 PointerEventWrapper 类，就用该类；反之，就使用这个父类
 */
public class MotionEventWrapper {

    protected MotionEvent event;

    protected MotionEventWrapper(MotionEvent event) {
        this.event = event;
    }

    /**
     * PointerEventWrapper is tried first. If that class fails verification on this platform, the
     * single-pointer base class is used.
     */
    public static MotionEventWrapper wrap(MotionEvent event) {
        MotionEventWrapper wrapper;
        try {
            wrapper = new PointerEventWrapper(event);
        } catch (VerifyError e) {
            // PointerEventWrapper can't be loaded on this platform,
            // fall back to the single pointer version.
            wrapper = new MotionEventWrapper(event);
        }
        return wrapper;
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    /**
     * The index is only validated. The primary pointer's X is always returned.
     */
    public float getXAt(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getX();
    }

    public float getY() {
        return event.getY();
    }

    public float getYAt(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getY();
    }

    /**
     * Only index 0 is valid on the single-pointer path, and any positive index throws.
     */
    private void checkPointerIndex(int pointerIndex) {
        if (pointerIndex > 0) {
            // Donut and Cupcake only have a single pointer, so if you're asking for anything
            // but pointer index 0, then you've made a mistake.
            throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
        }
    }
}
