/*
 * Supplies a divider decoration whose divider is a flat light-grey colour fill, 0.7 dp tall once
 * the base class's dpToPx converts it to pixels; a new drawable is built on each getDivider call.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview.imp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.qqhouse.pulltorefreshrecyclerview.DividerItemDecoration;

public class GreyBackgroundHeaderView extends DividerItemDecoration {

    public GreyBackgroundHeaderView(Context context) {
        super(context);
    }

    @Override
    protected Drawable getDivider() {
        return new ColorDrawable(Color.parseColor("#E1E1E3"));
    }

    @Override
    protected int getDividerHeight() {
        return dpToPx(0.7f);
    }
}
