/*
 * A vertical RecyclerView that adds pull-to-refresh and load-more behaviour to the header and
 * footer views passed in through package-level setters. While the first row is visible, touch
 * events resize the header, and on release the header decides whether to refresh. Each scroll
 * event checks whether the last adapter position is visible while the footer shows loading. The
 * loadingMore flag blocks repeat requests until one of the public footer-state methods clears it,
 * so callers must report every load result through those methods.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical list with the pull-to-refresh header and the load-more footer that
 * PullToRefreshRecyclerAdapter hands it. Pulling the top row down past the loading height and
 * letting go asks the header listener to refresh; reaching the footer while it shows "loading" asks
 * the footer listener for more.
 */
public class PullToRefreshRecyclerView extends RecyclerView {
    private AbsPullToRefreshHeaderView headView;
    private PullToRefreshFooterView footerView;
    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterLoadingListener footerLoadingListener;
    /**
     * Set when a load or retry request goes out, and cleared only in setFooterState, so at most
     * one request is sent per reported result.
     */
    private boolean loadingMore;
    /**
     * Raw Y of the previous touch event, or -1 when no gesture is under way.
     */
    private float lastY = -1;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout manager already present after the super constructor is kept. Otherwise a
        // vertical LinearLayoutManager is installed, which load-more and top detection both
        // require.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        // Each scroll callback checks again whether the last position has come into view.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    void setHeadView(AbsPullToRefreshHeaderView headView) {
        this.headView = headView;
    }

    void setPullToRefreshFooterView(PullToRefreshFooterView footerView) {
        this.footerView = footerView;
        // A tap retries only in the error state and only once a footer listener is set. A tap in
        // any other state does nothing.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PullToRefreshRecyclerView.this.footerView.getState() == PullToRefreshFooterView.STATE_ERROR
                        && footerLoadingListener != null) {
                    // The flag is set before the callback so that a scroll during the retry cannot
                    // also fire onLoadMore. The footer then shows the spinner.
                    loadingMore = true;
                    PullToRefreshRecyclerView.this.footerView.setState(PullToRefreshFooterView.STATE_LOADING);
                    footerLoadingListener.onRetry();
                }
            }
        });
    }

    public void setHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerRefreshListener = listener;
    }

    public void setFooterLoadingListener(OnFooterLoadingListener listener) {
        this.footerLoadingListener = listener;
    }

    /**
     * Asks for more items once the last adapter position is visible. For example, with 20 items
     * onLoadMore fires when findLastVisibleItemPosition reaches 19. Nothing happens without a
     * footer, a listener or an adapter, while a request is out, or when the footer is not in the
     * loading state.
     */
    private void checkLoadMore() {
        if (footerView == null || footerLoadingListener == null || loadingMore
                || footerView.getState() != PullToRefreshFooterView.STATE_LOADING || getAdapter() == null) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            // The flag is set before the callback so that the burst of scroll events that follows
            // sends only one request.
            loadingMore = true;
            footerLoadingListener.onLoadMore();
        }
    }

    /**
     * True only when the header is attached to a parent, the layout is linear, and adapter
     * position 0 is the first visible item.
     */
    private boolean isAtTop() {
        LayoutManager manager = getLayoutManager();
        return headView != null && headView.getParent() != null && manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findFirstVisibleItemPosition() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a header or a refresh listener, the list behaves as a plain RecyclerView.
        if (headView == null || headerRefreshListener == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives with no recorded start measures from itself, which gives a
                // dy of 0.
                if (lastY == -1) {
                    lastY = e.getRawY();
                }
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                // The header is resized only at the top and not during a refresh. This happens
                // either while pulling down or while the header is already open, so pushing up
                // shrinks an open header before the list scrolls. For example, an 80-pixel move
                // adds 40 to the visible height.
                if (isAtTop() && !headView.isLoading() && (dy > 0 || headView.getVisibleHeight() > 0)) {
                    // Half the finger's travel, so the header follows with some resistance.
                    headView.setVisibleHeight(headView.getVisibleHeight() + (int) (dy / 2));
                    // The move is consumed while the header is open so the list does not scroll
                    // under it. Once the height is back to zero, events pass to RecyclerView
                    // again.
                    if (headView.getVisibleHeight() > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The start is cleared so the next gesture does not measure from this one.
                lastY = -1;
                // A true result from the header's release fires onRefresh. The listener is known
                // to be non-null from the check at the top.
                if (headView.getVisibleHeight() > 0 && headView.release()) {
                    headerRefreshListener.onRefresh();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /** Ends the header's loading state after a refresh. */
    public void finishRefresh() {
        if (headView != null) {
            headView.finish();
        }
    }

    /** Shows the loading footer when there is more to load, else hides it. */
    public void setFootViewAddMore(boolean hasMore) {
        setFooterState(hasMore ? PullToRefreshFooterView.STATE_LOADING : PullToRefreshFooterView.STATE_HIDDEN);
    }

    /**
     * An error wins over hasMore. For example, (true, true) shows the retry footer and (false,
     * false) shows the all-shown line.
     */
    public void setLoadStatus(boolean hasMore, boolean hasError) {
        setFooterState(hasError ? PullToRefreshFooterView.STATE_ERROR
                : hasMore ? PullToRefreshFooterView.STATE_LOADING : PullToRefreshFooterView.STATE_ALL_SHOWN);
    }

    /**
     * As setLoadStatus; at the end of the list the "all shown" line appears only when showEnd is
     * set, else the footer is hidden.
     */
    public void setLoadStatusRetry(boolean showEnd, boolean hasMore, boolean hasError) {
        if (hasError || hasMore) {
            setLoadStatus(hasMore, hasError);
        } else {
            setFooterState(showEnd ? PullToRefreshFooterView.STATE_ALL_SHOWN : PullToRefreshFooterView.STATE_HIDDEN);
        }
    }

    /**
     * Hides the footer and allows a new load request.
     */
    public void resetFooter() {
        setFooterState(PullToRefreshFooterView.STATE_HIDDEN);
    }

    private void setFooterState(int state) {
        // Every footer state change reopens load-more requests, even when no footer view is
        // attached.
        loadingMore = false;
        if (footerView != null) {
            footerView.setState(state);
        }
    }
}
