/*
 * Inflates a list-item layout once and caches its child views by id, so an adapter reuses both the
 * row view and its lookups. The constructor stores the helper as the root view's tag, and from()
 * reads that tag to recover the helper for a recycled convertView. getView fills the SparseArray
 * cache on the first lookup of each id.
 */
package com.tencent.qqhouse.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ListView item的view holder
 */
public class ViewHolderHelper {

    private SparseArray<View> viewCache = new SparseArray<View>();

    private View rootView;

    public ViewHolderHelper(Context context, ViewGroup parent, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    /**
     * A non-null convertView must have been inflated by this helper. Otherwise the tag cast fails,
     * or null is returned when the tag is empty.
     */
    public static ViewHolderHelper from(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolderHelper(context, parent, layoutId);
        }
        return (ViewHolderHelper) convertView.getTag();
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = viewCache.get(viewId);
        // If the id is not found, null is cached, and since a cached null reads as a miss, the
        // search is repeated on the next call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T)view;
    }
}
