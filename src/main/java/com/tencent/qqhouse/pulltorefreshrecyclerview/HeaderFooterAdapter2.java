/*
 * Adds at most one header row at position 0 and one footer row at the last position to another
 * adapter, each backed by a single stored View. Count and view-type queries add those rows, and
 * shift content positions down by one when a header exists, before delegating to the wrapped
 * adapter. Header and footer rows get their types from nextViewType. createHolder and
 * bindViewHolder recognise them by those types, wrapping the stored View and skipping binding.
 * setHeader and setFooter store the view, pass the header or footer count down, and can notify the
 * wrapped adapter.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterAdapter2 extends WrapperAdapter{
    /**
     * Field initializers run after the WrapperAdapter constructor has copied the counter, so these
     * two types are the next negatives below any types already taken by wrapped wrappers.
     */
    private int headerViewType = nextViewType();
    private int footerViewType = nextViewType();
    private View header;
    private View footer;

    public HeaderFooterAdapter2(@NonNull HeaderFooterAdapter wrapped) {
        super(wrapped);
    }

    @Override
    public int getItemCount() {
        // Header and footer add one row each; for example, 5 wrapped items with both present gives
        // 7.
        int itemCount = super.getItemCount();

        if (hasHeader()) {
            itemCount++;
        }
        if (hasFooter()) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {

        if (hasHeader() && position == 0) {
            return headerViewType;
        }

        if (hasFooter() && position == getItemCount() - 1) {
            return footerViewType;
        }

        // Content rows shift back past the header: with a header, position 3 maps to wrapped
        // position 2.
        return super.getItemViewType(hasHeader() ? position - 1 : position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // The holder wraps the stored view itself, not a copy of it.
        if (viewType == headerViewType) {
            return new BaseViewHolder(header);
        }

        if (viewType == footerViewType) {
            return new BaseViewHolder(footer);
        }
        return (BaseViewHolder)super.onCreateViewHolder(parent, viewType);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Header and footer rows hold fixed views, so there is nothing to bind.
        if(getItemViewType(position) == headerViewType || getItemViewType(position) == footerViewType){
            return;
        }

        super.onBindViewHolder(holder,hasHeader() ? position -1 : position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    public void setHeader(View header) {
        setHeader(header, false);
    }

    public void setFooter(View footer) {
        setFooter(footer, false);
    }

    /**
     * A null view is ignored, so a header once set can't be cleared here; the full-width,
     * wrap-height RecyclerView params let the view sit in the list as a row.
     */
    void setHeader(View header, boolean notify) {
        if (header == null) {
            return;
        }

        this.header = header;
        this.header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                          ViewGroup.LayoutParams.WRAP_CONTENT));
        incrementHeaderCount();

        if (notify) {
            getWrapped().notifyDataSetChanged();
        }
    }

    void setFooter(View footer, boolean notify) {
        if (footer == null) {
            return;
        }

        this.footer = footer;
        this.footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                          ViewGroup.LayoutParams.WRAP_CONTENT));
        incrementFooterCount();

        if (notify) {
            getWrapped().notifyDataSetChanged();
        }
    }

    protected final boolean hasHeader() {
        return header != null;
    }

    protected final boolean hasFooter() {
        return footer != null;
    }

}
