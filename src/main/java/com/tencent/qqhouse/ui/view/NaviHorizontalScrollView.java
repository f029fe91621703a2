/*
 * A horizontal scroller that tells a listener whether the left and right arrows should show. The
 * answer depends on the scroll offset and on the width of the content container.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

// 导航页的横向滚动组件
public class NaviHorizontalScrollView extends HorizontalScrollView {

    private ViewGroup containerView;

    private OnArrowListener arrowListener;

    public NaviHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NaviHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NaviHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Must be set before any scrolling whenever an arrow listener is registered, because
     * onScrollChanged reads its width.
     */
    public void setContainerView(ViewGroup v) {
        this.containerView = v;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 根据滑动的距离（l）判断左右箭头的显示方式
        // 滑动到最左边的时候左箭头消失，滑动到最右边的时候右箭头消失。
        if (arrowListener != null) {
            if (l > 0) {
                arrowListener.setLeftArrowVisible(true);
            } else {
                arrowListener.setLeftArrowVisible(false);
            }

            // Example: a 360 px view over a 1000 px container hides the right arrow at offset 640
            // and shows it at 600. An offset past 640 changes nothing. Arrows update only on
            // scroll, so their starting state is up to the caller.
            if (this.getWidth() + l == containerView.getWidth()) {
                arrowListener.setRightArrowVisible(false);
            } else if (this.getWidth() + l < containerView.getWidth()) {
                arrowListener.setRightArrowVisible(true);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnArrowListener(OnArrowListener arrowListener) {
        this.arrowListener = arrowListener;
    }

    public interface OnArrowListener {
        void setLeftArrowVisible(boolean isVisible);
        void setRightArrowVisible(boolean isVisible);
    }
}
