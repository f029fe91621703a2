/*
 * Scroller whose startScroll always uses its own configurable duration instead of the one the
 * caller passes, so every scroll it runs takes the same time.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private int duration = 500;

    public DurationScroller(Context context,
                            Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored: the field is used instead, which is 500 ms unless
        // setDuration changed it.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
