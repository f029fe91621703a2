package com.tencent.qqhouse.pulltorefreshrecyclerview;

public interface OnFooterLoadingListener {
    void onLoadMore();

    /** The footer was tapped after a failed load. */
    void onRetry();
}
