/*
 * Base adapter that holds a generic list of items together with the context and list view its
 * subclasses need. The list stays null until data is first set, appended or prepended, and clear
 * returns it to null, so getCount reports 0 in both cases. None of the data methods notifies
 * observers, so callers must call notifyDataSetChanged after changing the data.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected ListView listView;

    /**
     * Copies the new elements into the adapter's own list, reusing it when present, so later
     * changes to the caller's list do not show here.
     */
    public void setData(List<T> newItems) {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<T>();
        }
        items.addAll(newItems);
    }

    /**
     * Inserts the new elements ahead of the current ones, keeping their order.
     */
    public void prependData(List<T> newItems) {
        if (items != null) {
            items.addAll(0, newItems);
        } else {
            items = new ArrayList<T>();
            items.addAll(newItems);
        }
    }

    public void appendData(List<T> newItems) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.addAll(newItems);
    }

    /**
     * Drops the list entirely, so getItems returns null afterwards and callers must handle that.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    public List<T> getItems() {
        if (items != null) {
            return items;
        } else {
            return null;
        }
    }

    /**
     * Returns null when there are no items or the position is at or past the end.
     */
    public T getItemAt(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public T getItem(int position) {
        // Negative, past-the-end or no-data positions all return null instead of throwing.
        if (items != null && position < items.size() && position > -1) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

}
