/*
 * Callback that the list fires when a header pull is released and the header accepts it as a
 * refresh.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

public interface OnHeaderRefreshListener {
    void onRefresh();
}
