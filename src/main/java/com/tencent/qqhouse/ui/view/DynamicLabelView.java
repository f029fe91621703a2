/*
 * A vertical LinearLayout that keeps the Context it was built with and holds one label-click
 * listener, set through a setter.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DynamicLabelView extends LinearLayout {
    private Context context;
    private OnLabelClickListener labelClickListener;

    public DynamicLabelView(Context context) {
        super(context);
        init(context);
    }

    public DynamicLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so the saved context and vertical orientation are the same
     * whichever constructor inflation uses.
     */
    private void init(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        labelClickListener = onLabelClickListener;
    }

    public interface OnLabelClickListener {
    }
}
