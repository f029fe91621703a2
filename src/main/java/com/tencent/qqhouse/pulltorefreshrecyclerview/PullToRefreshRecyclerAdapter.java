/*
 * Builds on HeaderFooterAdapter2 with an optional pull-to-refresh header view and loading footer
 * view. Each one is added as an adapter row and also handed to the PullToRefreshRecyclerView that
 * hosts the wrapped adapter. The views use that RecyclerView's context, so the wrapped adapter
 * must already report one.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.qqhouse.pulltorefreshrecyclerview.imp.HousePullToRefreshHeaderView;

public final class PullToRefreshRecyclerAdapter extends HeaderFooterAdapter2 {
    public PullToRefreshRecyclerAdapter(@NonNull HeaderFooterAdapter<BaseViewHolder> wrapped, boolean addHeader, boolean addFooter){
        super(wrapped);

        HousePullToRefreshHeaderView pullToRefreshHeaderView = null;
        PullToRefreshFooterView pullToRefreshFooterView = null;

        if(addHeader){
            pullToRefreshHeaderView = new HousePullToRefreshHeaderView(getRecyclerView().getContext());
        }

        if(addFooter){
            pullToRefreshFooterView = new PullToRefreshFooterView(getRecyclerView().getContext());
        }

        attachHeaderAndFooter(getRecyclerView(),pullToRefreshHeaderView,pullToRefreshFooterView);
    }

    private void attachHeaderAndFooter(RecyclerView recyclerView,AbsPullToRefreshHeaderView hv, PullToRefreshFooterView fv){
        // For any other RecyclerView type the created views are dropped and no rows are added.
        if(!(recyclerView instanceof PullToRefreshRecyclerView)){
            return;
        }

        if(hv != null){
            // The one-argument setter does not notify observers of the new row.
            setHeader(hv);
            ((PullToRefreshRecyclerView)recyclerView).setHeadView(hv);
        }

        if(fv != null){
            setFooter(fv);
            ((PullToRefreshRecyclerView)recyclerView).setPullToRefreshFooterView(fv);
        }
    }

    @Override
    final public void setHeader(View header) {
        super.setHeader(header);
    }

    @Override
    final public void setFooter(View footer) {
        super.setFooter(footer);
    }


}
