/*
 * Wraps each row whose view type is not negative in a horizontal LinearLayout that holds the
 * wrapped item view followed by extra views from an ExtraViewProvider. Counts, ids and view types
 * pass through unchanged, and only holder creation differs. Clicks on the extra views go back to
 * the provider with the holder and its current adapter position. After the first layout of each
 * view type, the summed width of its extra views is recorded.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class ItemViewsAdapter extends WrapperAdapter{
    private ExtraViewProvider extraViewProvider;
    /**
     * Maps view type to the total pixel width of its extra views; a get result of -1 marks a type
     * not yet measured.
     */
    private SparseIntArray widthByViewType = new SparseIntArray();

    public ItemViewsAdapter(HeaderFooterAdapter wrapped, ExtraViewProvider extraViewProvider){
        super(wrapped);
        this.extraViewProvider = extraViewProvider;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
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

    public BaseViewHolder createHolder(ViewGroup parent, final int viewType){
        BaseViewHolder newHolder;

        // Negative types are the ones handed out by nextViewType for header and footer rows, so
        // those rows get no extra views.
        if (viewType < 0) {
            newHolder = (BaseViewHolder) super.onCreateViewHolder(parent, viewType);
        } else {

            BaseViewHolder raw = (BaseViewHolder) super.onCreateViewHolder(parent, viewType);
            final LinearLayout layout = new LinearLayout(parent.getContext());

            layout.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The wrapped view keeps its own height but is stretched to the row's width inside the
            // LinearLayout.
            int rawHeight = raw.itemView.getLayoutParams().height;
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rawHeight);
            raw.itemView.setLayoutParams(cp);
            // Index 0 keeps the item view first; the width sum below starts at child 1 on that
            // basis.
            layout.addView(raw.itemView, 0);

            newHolder = new BaseViewHolder(layout);

            final BaseViewHolder holder = newHolder;
            // Called for every new holder, and each returned view is added here, so the views must
            // have no parent yet and must already carry layout params to copy.
            View[] views = extraViewProvider.getExtraViews(viewType);
            for (View v : views) {
                v.setLayoutParams(new LinearLayout.LayoutParams(v.getLayoutParams()));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it follows later moves of the row
                        // and can be RecyclerView.NO_POSITION while the row is being removed.
                        extraViewProvider.onExtraViewClick(v, holder, holder.getAdapterPosition());
                    }
                });
                layout.addView(v);
            }

            // once laid out, remember the total width of the extra views for this view type
            layout.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first holder of a type to be laid out is measured; for example,
                    // extra views 80 and 120 pixels wide store 200.
                    if (widthByViewType.get(viewType, -1) == -1) {
                        int w = 0;
                        int childCount = layout.getChildCount();
                        for (int i = 1; i < childCount; i++) {
                            w += layout.getChildAt(i).getWidth();
                        }
                        widthByViewType.put(viewType, w);
                    }
                }
            });
        }
        return newHolder;
    }

    public interface ExtraViewProvider {
        View[] getExtraViews(int viewType);

        void onExtraViewClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
