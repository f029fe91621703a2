package com.tencent.qqhouse.live.listener;

import android.view.View;

/**
 * Taps on the picture head of a live room: back, and the title, which refreshes the page.
 */
public interface LivePictureHeadListener {
    void onBackClicked(View view);

    void onRefreshClicked(View view);
}
