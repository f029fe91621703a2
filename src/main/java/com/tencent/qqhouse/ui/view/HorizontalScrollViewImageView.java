/*
 * A horizontal scroll view that shows one bitmap, taken from an XML attribute, in three inflated
 * image views and is moved only by code. The start, restart and stop methods set autoScrolling and
 * post message 256 to a WeakHandler built on ScrollHandlerCallback; onScrollChanged jumps back to
 * the left edge once the content's end is reached.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.StyleableAttrs;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.utils.ImageUtils;

public class HorizontalScrollViewImageView extends HorizontalScrollView {

    ImageView firstImageView;

    private ImageView secondImageView;

    private ImageView thirdImageView;

    boolean autoScrolling = false;

    private int imageResId;

    public HorizontalScrollViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public HorizontalScrollViewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);

    }

    private void initView(AttributeSet attrs, int defStyle) {
        // Index 0 of the styleable array holds the image resource; without it imageResId stays 0.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.horizontalScrollViewImageView,
                defStyle, 0);
        if (a.hasValue(0)) {
            imageResId = a.getResourceId(0, 0);
        }
        a.recycle();

        // Attaching to this makes the inflated layout the scroll view's single child, which
        // onScrollChanged measures through getChildAt(0).
        LayoutInflater.from(getContext()).inflate(R.layout.view_horizontal_scroll_view_image_view, this, true);
        firstImageView = (ImageView) findViewById(R.id.horizontal_scroll_view_image_view_0);
        secondImageView = (ImageView) findViewById(R.id.horizontal_scroll_view_image_view_1);
        thirdImageView = (ImageView) findViewById(R.id.horizontal_scroll_view_image_view_2);
        // One bitmap is loaded once and shared by all three image views.
        Bitmap bitmap = ImageUtils.loadBitmap(getResources(), imageResId);
        firstImageView.setImageBitmap(bitmap);
        secondImageView.setImageBitmap(bitmap);
        thirdImageView.setImageBitmap(bitmap);
        setHorizontalScrollBarEnabled(false);
        setSmoothScrollingEnabled(true);
        scrollTo(0, 0);
    }

    WeakHandler handler = new WeakHandler(new ScrollHandlerCallback(this));

    public void startAutoScroll() {
        autoScrolling = true;
        handler.sendEmptyMessage(256);
    }

    public void restartAutoScroll() {
        // Rewinds to the left edge before resuming, unlike startAutoScroll.
        scrollTo(0, 0);
        autoScrolling = true;
        handler.sendEmptyMessage(256);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        // Posts the same message as the start methods; only the false flag differs.
        handler.sendEmptyMessage(256);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Resets once the visible right edge reaches the content end, e.g. content 3000 wide, view
        // 1000, scrollX 2000: 2000 + 1000 >= 3000, so the scroll returns to 0.
        if (getChildAt(0).getMeasuredWidth() <= getScrollX() + getWidth()) {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps touches from this view and its children, so
        // the user cannot drag it.
        return false;
    }
}
