/*
 * A ListView with an optional pull-down header and a load-more footer, both built by
 * initHeaderFooter from the hasHeader and hasFooter flags. A single footerState integer drives the
 * footer text and decides when taps or scrolling call loadMore. loadMore switches the footer to
 * loading before calling the listener. While the first row is visible, touches resize the header
 * by half the finger travel, and a release asks the header whether to refresh, which sets
 * refreshing until onRefreshComplete. The list installs itself as its own scroll listener and
 * forwards every scroll event to an optional ScrollPositionListener.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;

/**
 * ListView with an optional pull-to-refresh header (PullHeadView) and an optional load-more
 * footer. setHasHeader and setHasFooter must come before initHeaderFooter. With auto-loading off,
 * more items load only when the footer is tapped.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Footer states. Scrolling loads only from FOOTER_MORE, while taps load from both FOOTER_MORE
     * and FOOTER_ERROR.
     */
    private static final int FOOTER_HIDDEN = 0;
    private static final int FOOTER_MORE = 1;
    private static final int FOOTER_LOADING = 2;
    private static final int FOOTER_ALL_SHOWN = 3;
    private static final int FOOTER_ERROR = 4;

    private boolean hasHeader;
    private boolean hasFooter;
    /**
     * On by default: reaching the end while the footer offers more loads without a tap.
     */
    private boolean autoLoading = true;
    /**
     * Set by a release that starts a refresh and cleared only by onRefreshComplete. While it is
     * set, touches skip the header logic.
     */
    private boolean refreshing;

    private PullHeadView headView;
    private FootView footView;
    private int footerState = FOOTER_HIDDEN;

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private ScrollPositionListener scrollPositionListener;

    /**
     * Raw Y of the previous touch event, or -1 between gestures.
     */
    private float lastY = -1;
    /**
     * Header height built up by the current pull. It never goes below zero and returns to zero on
     * release.
     */
    private int pullHeight;

    public PullRefreshListView(Context context) {
        super(context);
        // Installs this view as the list's single scroll listener. A scroll listener set later
        // through the normal setter replaces it, which stops auto-loading and the forwarding to
        // scrollPositionListener.
        super.setOnScrollListener(this);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setAutoLoading(boolean autoLoading) {
        this.autoLoading = autoLoading;
    }

    /**
     * Each part is created at most once, so repeated calls add nothing. A flag turned on after an
     * earlier call still takes effect on the next call.
     */
    public void initHeaderFooter() {
        if (hasHeader && headView == null) {
            headView = new PullHeadView(getContext());
            // Added as a non-selectable header with no data object.
            addHeaderView(headView, null, false);
        }
        if (hasFooter && footView == null) {
            footView = new FootView(getContext());
            footView.setGravity(Gravity.CENTER);
            // 15 density-independent pixels, for example 30 pixels at density 2.0.
            int padding = (int) (15 * getResources().getDisplayMetrics().density);
            footView.setPadding(0, padding, 0, padding);
            footView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps load only when more items or a retry are on offer. Taps while loading,
                    // at the end or while hidden do nothing.
                    if (footerState == FOOTER_MORE || footerState == FOOTER_ERROR) {
                        loadMore();
                    }
                }
            });
            addFooterView(footView, null, false);
            // Starts hidden until a caller reports a load status.
            setFooter(FOOTER_HIDDEN);
        }
    }

    public FootView getFootView() {
        return footView;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnClickFootViewListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnScrollPositionListener(ScrollPositionListener listener) {
        this.scrollPositionListener = listener;
    }

    /**
     * The footer after a load: an error offers a retry, more items offer loading more, and at the
     * end "all shown" appears only when showEnd is set (else the footer is hidden).
     */
    public void setFooterStatus(boolean showEnd, boolean hasMore, boolean hasError) {
        // An error wins over hasMore. For example, (false, true, true) shows the retry text.
        if (hasError) {
            setFooter(FOOTER_ERROR);
        } else if (hasMore) {
            setFooter(FOOTER_MORE);
        } else {
            setFooter(showEnd ? FOOTER_ALL_SHOWN : FOOTER_HIDDEN);
        }
    }

    /** Ends a pull refresh: the header shrinks away. */
    public void onRefreshComplete(boolean success) {
        // Acts only while refreshing is set, so a second call does nothing.
        if (headView != null && refreshing) {
            refreshing = false;
            headView.stopRefresh(-1);
        }
    }

    private void setFooter(int state) {
        // The state is recorded before the null check, so tap and scroll logic see it even when no
        // footer view exists.
        footerState = state;
        if (footView == null) {
            return;
        }
        switch (state) {
            case FOOTER_MORE:
                footView.setVisibility(VISIBLE);
                footView.setText(R.string.pull_to_refresh_recyclerView_click_for_loading_more);
                break;
            case FOOTER_LOADING:
                footView.setVisibility(VISIBLE);
                footView.setText(R.string.pull_to_refresh_recyclerView_loading_wait);
                break;
            case FOOTER_ALL_SHOWN:
                footView.setVisibility(VISIBLE);
                footView.setText(R.string.pull_to_refresh_recyclerView_all_has_show);
                break;
            case FOOTER_ERROR:
                footView.setVisibility(VISIBLE);
                footView.setText(R.string.pull_to_refresh_recyclerView_loading_reset);
                break;
            default:
                footView.setVisibility(GONE);
                break;
        }
    }

    private void loadMore() {
        // Switching to loading first stops onScroll from calling again, since it only loads from
        // FOOTER_MORE.
        setFooter(FOOTER_LOADING);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Header logic is skipped while refreshing, so a second pull cannot start before
        // onRefreshComplete.
        if (headView != null && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move that arrives with no recorded start measures from itself, which gives
                    // a dy of 0.
                    if (lastY == -1) {
                        lastY = ev.getRawY();
                    }
                    float dy = ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    // The pull works only at the first row, and pushing up still shrinks an open
                    // header before the list scrolls. For example, pullHeight 30 with dy -80 gives
                    // max(0, 30 - 40) = 0.
                    if (getFirstVisiblePosition() == 0 && (dy > 0 || pullHeight > 0)) {
                        // Half the finger's travel, so the header follows with some resistance.
                        pullHeight = Math.max(0, pullHeight + (int) (dy / 2));
                        headView.setHeaderHeight(pullHeight);
                        // The move is consumed while the header is open so the list does not
                        // scroll under it.
                        if (pullHeight > 0) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture is released the same way as a lifted finger.
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    if (pullHeight > 0) {
                        // Cleared before asking the header, so the next pull starts from zero
                        // whatever the outcome.
                        pullHeight = 0;
                        boolean refresh = headView.canRefresh();
                        headView.startRelease();
                        if (refresh) {
                            // Set even when no listener exists, so header touches stay off until
                            // onRefreshComplete.
                            refreshing = true;
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollPositionListener != null) {
            scrollPositionListener.onScrollStateChange(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollPositionListener != null) {
            scrollPositionListener.onScrollPosition(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Loads when the last row is visible. totalItemCount includes the header and footer rows.
        // For example, 20 rows with firstVisibleItem 15 and 5 visible gives 20 >= 20 and loads. A
        // total of 0 never loads.
        if (autoLoading && footerState == FOOTER_MORE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    /** The footer row. Type 1 loads the next page on a tap only; type 0 also loads it as the footer scrolls in. */
    public class FootView extends TextView {
        public static final int TYPE_AUTO = 0;
        public static final int TYPE_CLICK = 1;

        public FootView(Context context) {
            super(context);
        }

        /**
         * Writes the enclosing list's autoLoading flag. TYPE_CLICK turns it off and any other
         * value turns it on.
         */
        public void setType(int type) {
            autoLoading = type != TYPE_CLICK;
        }
    }

    /**
     * Called once for each release that the header accepts as a refresh.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Called from footer taps and from auto-loading, each time after the footer has switched to
     * loading.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Receives every scroll state change and every scroll position the list reports, with
     * positions arriving before auto-loading is checked.
     */
    public interface ScrollPositionListener {
        void onScrollStateChange(AbsListView view, int scrollState);

        void onScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
