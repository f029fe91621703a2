/*
 * Scrolls a horizontal strip of tabs, one per page of a ViewPager's adapter, and draws a bar under
 * the selected tab. setViewPager clears the old tabs, registers a page-change listener that moves
 * the selection, and builds the tabs. Tapping a tab sets the pager's current item, which in turn
 * fires that listener. setCustomTabView must be called before setViewPager, because tabs are built
 * only there. The strip's selected index is shared by select and onDraw.
 */
package com.tencent.qqhouse.ui.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page with the page's title, and a bar under the selected
 * one. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the scroll view's width, so the weighted tabs fill it when
        // they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Each tab is made from this layout; its title goes into the text view with the given id. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * At least one colour must be passed; only the first one is used.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorPaint.setColor(colors[0]);
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared even when null is passed, which leaves an empty strip.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Fires for swipes and for tab taps alike, so the indicator follows both.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    tabStrip.select(position);
                }
            });
            populateTabStrip();
        }
    }

    public View getTabView(int position) {
        return tabStrip.getChildAt(position);
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have an adapter. The count is read only here, so later changes to
        // the adapter add no tabs.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            // 0 means no custom layout was set, so a plain TextView serves as the whole tab. With
            // a custom layout, the given id must name a TextView inside it.
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                tabView = titleView;
            }
            titleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the pager's current page, since no page-change event fires for the page already
        // showing.
        tabStrip.select(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and the indicator is drawn there.
            setWillNotDraw(false);
            // 2 dp converted to pixels.
            indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        }

        void select(int position) {
            selected = position;
            for (int i = 0; i < getChildCount(); i++) {
                // setSelected lets state-dependent drawables or text colours inside the tab views
                // show the selection.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // getChildAt returns null when selected is out of range, for example before any tabs
            // exist, and then nothing is drawn.
            View tab = getChildAt(selected);
            if (tab != null) {
                // The bar spans the tab's left and right edges and covers the bottom
                // indicatorHeight pixels of the strip.
                canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
            }
        }
    }
}
