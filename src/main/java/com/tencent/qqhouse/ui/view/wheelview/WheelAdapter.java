/*
 * Wraps an array of items and exposes its length and each item's text, which is String.valueOf of
 * the item, so a null item shows as "null".
 */
package com.tencent.qqhouse.ui.view.wheelview;

import android.content.Context;

/**
 * The items a WheelView offers, shown by their text.
 */
public class WheelAdapter<T> {
    private final Context context;
    private final T[] items;

    public WheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
