package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * Pager whose page changes scroll through a DurationScroller, so they always take its duration.
 */
public class ViewPagerEx extends ViewPager {

    protected DurationScroller scroller;

    public ViewPagerEx(Context context) {
        super(context);
        initScroller();
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        scroller = new DurationScroller(getContext(), new DecelerateInterpolator());
        try {
            // ViewPager keeps its scroller private; it is replaced so that every scroll uses ours.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
