/*
 * getItemOffsets reserves space below each row, and onDraw paints the subclass's drawable into
 * that space. Both rely on getDividerHeight returning the same value. The drawable is fetched on
 * the first draw and kept afterwards.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under every row of a vertical list; subclasses give its drawable and height.
 */
public abstract class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        this.context = context;
    }

    protected abstract Drawable getDivider();

    protected abstract int getDividerHeight();

    protected int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds the divider height below every row, the last one included. For example, a 2 px
        // divider under 10 rows adds 20 px to the list.
        outRect.set(0, 0, 0, getDividerHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Fetched on the first draw, after construction has finished, and then reused. getDivider
        // is not called again.
        if (divider == null) {
            divider = getDivider();
        }
        int height = getDividerHeight();
        int left = parent.getPaddingLeft();
        // The divider spans the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider starts just below the child's bottom margin, where the offset reserved
            // in getItemOffsets begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
