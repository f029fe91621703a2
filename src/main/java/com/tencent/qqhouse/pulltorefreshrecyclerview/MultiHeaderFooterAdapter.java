/*
 * Adds one header row at position 0 that stacks every added header view in a vertical
 * LinearLayout, and one footer row at the last position built the same way from the footers list.
 * Item count, view type, id and binding calls add those rows, and shift content positions down by
 * one when headers exist, before delegating to the wrapped adapter. The header container is
 * rebuilt each time a header holder is created, and the current header views are moved into it.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class MultiHeaderFooterAdapter extends WrapperAdapter{
    private Context context;

    private LinearLayout headerContainer;
    private LinearLayout footerContainer;

    private List<View> headers = new ArrayList<View>();
    private List<View> footers = new ArrayList<View>();

    /**
     * Static, so every instance shares these and each new instance's constructor overwrites them
     * with its own types.
     */
    private static int headerViewType;
    private static int footerViewType;

    public MultiHeaderFooterAdapter(@NonNull HeaderFooterAdapter wrapped) {
        super(wrapped);
        // The wrapped adapter must already report its RecyclerView here, since the context for the
        // containers comes from it.
        this.context = getRecyclerView().getContext();

        headerViewType = nextViewType();
        footerViewType = nextViewType();
    }

    private void ensureHeaderContainer(){
        if(headerContainer == null){
            headerContainer = new LinearLayout(context);
            headerContainer.setOrientation(LinearLayout.VERTICAL);
            headerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void addHeader(View v){
        ensureHeaderContainer();
        // Adding the same view twice throws, since one view can't be placed in the container
        // twice.
        if(headers.contains(v)){
            throw new RuntimeException("the header is EXIST!");
        }

        headers.add(v);
        // All headers share one row, so the header count is incremented only for the first; adding
        // three headers calls it once.
        if(1 == headers.size()){
            incrementHeaderCount();
        }
    }

    public boolean hasHeaders(){
        return !headers.isEmpty();
    }

    public boolean hasFooters(){
        return !footers.isEmpty();
    }

    private View fillHeaderContainer(){
        if(hasHeaders()){
            // Removing the views from the old container detaches them, since a view can have only
            // one parent and they are added to the new one next.
            headerContainer.removeAllViews();
            // A fresh container per holder, since the previous one may still be attached.
            headerContainer = null;
            ensureHeaderContainer();
            for(View v : headers){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                headerContainer.addView(v, params);
            }
        }
        return headerContainer;
    }

    private View fillFooterContainer(){
        if(hasFooters()){
            // Unlike the header path, the same footer container instance is emptied and refilled.
            footerContainer.removeAllViews();
            for(View v: footers){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                footerContainer.addView(v,params);
            }
        }
        return footerContainer;
    }

    @Override
    public int getItemCount() {
        // Any number of headers counts as one row: 10 wrapped items with 3 headers and no footers
        // gives 11.
        int itemCount = super.getItemCount();

        if (hasHeaders()) {
            itemCount++;
        }
        if (hasFooters()) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {

        if (hasHeaders() && position == 0) {
            return headerViewType;
        }

        if (hasFooters() && position == getItemCount() - 1) {
            return footerViewType;
        }

        // With headers, position 4 maps to wrapped position 3.
        return super.getItemViewType(hasHeaders() ? position - 1 : position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            // Each new holder gets a new container filled with the current header list, and
            // binding adds nothing.
            return new BaseViewHolder(fillHeaderContainer());
        }

        if (viewType == footerViewType) {
            return new BaseViewHolder(fillFooterContainer());
        }
        return (BaseViewHolder)super.onCreateViewHolder(parent, viewType);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Header and footer rows are filled at creation, so binding skips them.
        if(getItemViewType(position) == headerViewType || getItemViewType(position) == footerViewType){
            return;
        }

        super.onBindViewHolder(holder,hasHeaders() ? position - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        // Header and footer rows report RecyclerView.NO_ID; content rows ask the wrapped adapter
        // with the shifted position.
        int type = getItemViewType(position);
        if (type == headerViewType || type == footerViewType) {
            return RecyclerView.NO_ID;
        }
        return super.getItemId(hasHeaders() ? position - 1 : position);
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
        return createHolder(parent, viewType);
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
}
