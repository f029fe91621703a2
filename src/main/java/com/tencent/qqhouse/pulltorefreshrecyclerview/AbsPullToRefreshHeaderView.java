/*
 * Drives a pull-to-refresh header's height and state through three package-level calls:
 * setVisibleHeight while the user drags, release when the finger lifts, and finish when loading
 * ends. Subclasses give their heights in dp, and this class converts them to pixels. The abstract
 * hooks tell the subclass when a pull starts, when it continues, when loading starts, and when
 * loading stops. The loading flag is the shared state between these calls: release sets it, and
 * only the delayed reset scheduled by finish clears it.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The pull-to-refresh header row. It is as tall as the user has pulled, up to the maximum height;
 * while loading it keeps the loading height. Subclasses give the content view and react to the
 * pull states.
 */
public abstract class AbsPullToRefreshHeaderView extends LinearLayout {
    private View headerView;
    private int visibleHeight;
    private boolean loading;

    public AbsPullToRefreshHeaderView(Context context) {
        super(context);
        init();
    }

    public AbsPullToRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsPullToRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so getHeaderView and onHeaderViewCreated are called while the
     * superclass is still being constructed. At that point, fields that a subclass initializes in
     * its own declarations are not yet set.
     */
    private void init() {
        setOrientation(VERTICAL);
        headerView = getHeaderView();
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onHeaderViewCreated(headerView);
        setVisibleHeight(0);
    }

    protected abstract int getHeaderMaxHeightByDP();

    protected abstract int getHeaderLoadingHeightByDP();

    protected abstract View getHeaderView();

    protected abstract void onHeaderViewCreated(View headerView);

    protected abstract void onPullStart();

    protected abstract void onPulling();

    protected abstract void onStartLoading();

    public abstract void onStopLoading();

    public abstract int getBeforeFinishResetDuration();

    public abstract void onBeforeFinish();

    /**
     * Rounds to the nearest pixel. For example, 45 dp at density 1.5 gives 67.5 + 0.5 = 68.0,
     * which becomes 68.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public boolean isLoading() {
        return loading;
    }

    void setVisibleHeight(int height) {
        // Clamps the height to the range 0 to the max height in pixels. For example, with a 100 dp
        // max at density 2, a request of 300 becomes 200 and a request of -10 becomes 0.
        height = Math.max(0, Math.min(height, dpToPx(getHeaderMaxHeightByDP())));
        // onPullStart fires only on the step from 0 to a positive height. Later positive heights
        // call onPulling, and a height of 0 calls neither hook.
        if (visibleHeight == 0 && height > 0) {
            onPullStart();
        } else if (height > 0) {
            onPulling();
        }
        visibleHeight = height;
        // If the view has no layout params yet, the height is applied as a minimum height instead.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        } else {
            setMinimumHeight(height);
        }
        requestLayout();
    }

    /** On release: starts loading when pulled past the loading height, else springs back. */
    boolean release() {
        // When the pull reaches the loading height and nothing is loading yet, a refresh begins.
        // The header snaps to exactly the loading height before onStartLoading runs, and returning
        // true tells the caller that a load started.
        if (!loading && visibleHeight >= dpToPx(getHeaderLoadingHeightByDP())) {
            loading = true;
            setVisibleHeight(dpToPx(getHeaderLoadingHeightByDP()));
            onStartLoading();
            return true;
        }
        // While a load is already running, a release changes nothing and the header stays at the
        // loading height.
        if (!loading) {
            setVisibleHeight(0);
        }
        return false;
    }

    void finish() {
        // When the header is idle and hidden, there is nothing to reset, so no hooks run.
        if (!loading && visibleHeight == 0) {
            return;
        }
        onBeforeFinish();
        // The reset waits getBeforeFinishResetDuration milliseconds so that onBeforeFinish has
        // time to show its result. loading stays true until then, so a release during that window
        // leaves the header alone.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                onStopLoading();
                setVisibleHeight(0);
            }
        }, getBeforeFinishResetDuration());
    }
}
