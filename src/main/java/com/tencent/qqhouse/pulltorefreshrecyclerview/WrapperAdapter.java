/*
 * Base for adapter decorators: each adapter call is forwarded to the wrapped HeaderFooterAdapter,
 * and subclasses override only what they change. Wrappers can be stacked, and nextViewType
 * continues the inner wrapper's counter so each layer's extra view types stay distinct. Header and
 * footer counts and the RecyclerView lookup pass down the chain to the innermost adapter.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

abstract class WrapperAdapter<VH extends RecyclerView.ViewHolder> extends HeaderFooterAdapter<VH> {
    protected final HeaderFooterAdapter<VH> wrapped;
    /**
     * Copied once at construction, so types the wrapped adapter hands out later are not seen here.
     */
    protected int viewTypeCounter;

    /**
     * Pre-decrement: on a fresh chain the first call returns -1, then -2; a wrapper over one that
     * took -1 and -2 starts at -3.
     */
    protected int nextViewType() {
        return --viewTypeCounter;
    }

    public WrapperAdapter(HeaderFooterAdapter<VH> wrapped) {
        this.wrapped = wrapped;
        if (wrapped instanceof WrapperAdapter) {
            viewTypeCounter = ((WrapperAdapter)wrapped).viewTypeCounter;
        } else {
            viewTypeCounter = 0;
        }
    }

    protected final HeaderFooterAdapter getWrapped(){
        return wrapped;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(VH holder) {
        return wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(VH holder) {
        wrapped.onViewRecycled(holder);
    }

    /**
     * Observers attach to the wrapped adapter, so change notifications must be sent through it, as
     * HeaderFooterAdapter2 does with getWrapped().
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        wrapped.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.unregisterAdapterDataObserver(observer);
    }

    @Override
    protected final void incrementHeaderCount() {
        getWrapped().incrementHeaderCount();
    }

    @Override
    protected final void incrementFooterCount() {
        getWrapped().incrementFooterCount();
    }

    @Override
    protected final RecyclerView getRecyclerView() {
        return getWrapped().getRecyclerView();
    }
}
