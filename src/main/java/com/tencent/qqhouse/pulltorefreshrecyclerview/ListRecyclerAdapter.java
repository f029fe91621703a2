/*
 * Owns the item list and turns each position into a holder. onCreateViewHolder inflates the layout
 * for the view type, and onBindViewHolder attaches a click listener and then hands off to
 * bindItem. The click handler maps the holder's adapter position back to an item index by
 * subtracting getHeaderCount. The constructor also registers a scroll listener on the RecyclerView
 * that forwards every scroll-state change to onScrollStateChanged.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Innermost adapter of the chain: a list of items, one layout per view type. Setting or adding
 * data does not notify; callers notify the range they changed.
 */
public abstract class ListRecyclerAdapter<T> extends HeaderFooterAdapter<BaseViewHolder> {
    private final RecyclerView recyclerView;
    /**
     * Starts empty and is never null, because setDataList swaps a null argument for a new empty
     * list.
     */
    private List<T> dataList = new ArrayList<T>();
    private OnItemClickListener<T> itemClickListener;

    public ListRecyclerAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Each adapter built on a RecyclerView adds its own listener to it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                ListRecyclerAdapter.this.onScrollStateChanged(newState);
            }
        });
    }

    protected abstract int getItemLayoutId(@IntRange(from = 0) int viewType);

    protected abstract void bindItem(BaseViewHolder holder, T item, int position, int viewType);

    /**
     * By default there is a single view type, 0, so getItemLayoutId is only asked for 0 unless a
     * subclass overrides this.
     */
    protected int getItemType(int position) {
        return 0;
    }

    protected void onScrollStateChanged(int newState) {
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size-1.
     */
    protected T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false, so the RecyclerView adds the view itself while
        // the parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        final T item = getItem(position);
        final int viewType = getItemType(position);
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's place when tapped: rows inserted or removed above it since the bind
                // move it without a new bind. None while the row itself is being removed.
                int current = holder.getAdapterPosition() - getHeaderCount();
                // The item is read from the list at click time, so it reflects data changes made
                // since the bind. For example, with one header, a holder at adapter position 3
                // reports item 2.
                if (itemClickListener != null && current >= 0) {
                    itemClickListener.onItemClick(v, getItem(current), current, getItemType(current));
                }
            }
        });
        bindItem(holder, item, position, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setDataList(List<T> list) {
        // Copies the given list, so later edits to the caller's list do not reach the adapter. A
        // null argument leaves the adapter empty.
        dataList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    public void addDataList(List<T> list) {
        if (list != null) {
            // Appends after the existing items. For example, adding 3 items to 5 puts the new ones
            // at positions 5 to 7.
            dataList.addAll(list);
        }
    }

    public List<T> getDataList() {
        // Returns the live list, not a copy, so changes made through it alter the adapter's data
        // directly.
        return dataList;
    }

    public void clearData() {
        dataList.clear();
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position, int viewType);
    }
}
