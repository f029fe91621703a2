package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapter chain. The innermost adapter keeps the RecyclerView and counts the header
 * and footer rows that the wrappers put around its items.
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private int headerCount;
    private int footerCount;

    protected void incrementHeaderCount() {
        headerCount++;
    }

    protected void incrementFooterCount() {
        footerCount++;
    }

    protected abstract RecyclerView getRecyclerView();

    /**
     * The row that an item position takes in the RecyclerView, e.g. item 0 is row 1 under one
     * header row.
     */
    public int getPositionWithHeader(int position) {
        return position + headerCount;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public int getFooterCount() {
        return footerCount;
    }
}
