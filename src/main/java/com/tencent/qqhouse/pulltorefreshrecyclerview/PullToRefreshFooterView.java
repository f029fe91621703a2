/*
 * A footer row whose visibility, spinner and message all follow one integer state set through
 * setState. The constructor inflates the layout into this view, finds the progress view and the
 * text, and then starts hidden. Each visible state shows the row and sets both the spinner and the
 * text. Only the loading state keeps the spinner visible.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The load-more row: "loading" while there is more to load, "all shown" at the end, a retry hint
 * after an error, and hidden when there is nothing to say.
 */
public class PullToRefreshFooterView extends LinearLayout {
    /**
     * Footer states. Any value other than 1, 2 or 3 falls to the default branch and hides the row.
     */
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ALL_SHOWN = 2;
    public static final int STATE_ERROR = 3;

    private final View progressView;
    private final TextView textView;
    private int state = STATE_HIDDEN;

    public PullToRefreshFooterView(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(Resources2.LayoutResources.pull_to_refresh_recyclerview_view_loading_footer, this, true);
        progressView = content.findViewById(Resources2.IdResources.loading_progress);
        textView = (TextView) content.findViewById(Resources2.IdResources.loading_text);
        // Starting hidden keeps the row from taking space until a caller reports a load status.
        setState(STATE_HIDDEN);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The raw value is stored even when it is not one of the constants, so getState returns it
        // unchanged.
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                textView.setText(Resources2.StringResources.pull_to_refresh_recyclerView_loading_wait);
                break;
            case STATE_ALL_SHOWN:
                setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                textView.setText(Resources2.StringResources.pull_to_refresh_recyclerView_all_has_show);
                break;
            case STATE_ERROR:
                setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                textView.setText(Resources2.StringResources.pull_to_refresh_recyclerView_loading_reset);
                break;
            default:
                // Hiding leaves the spinner and text as they were, because each visible state sets
                // both again.
                setVisibility(GONE);
                break;
        }
    }
}
