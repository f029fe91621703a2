/*
 * Caches child views by id in a SparseArray so that repeated binds skip findViewById. It also
 * holds one untyped extra value, which callers read back through a type check.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holder that finds each child view once and keeps it, and carries one extra value for its
 * owner.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private Object extraData;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // A null result is stored, but a stored null still fails this check. So an id with no
        // matching view is looked up again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public <V extends View> V getViewOfType(int id, Class<V> type) {
        // Class.cast throws ClassCastException when the view is of another type, and passes a null
        // view through as null.
        return type.cast(getView(id));
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public <E> E getExtraData(Class<E> type) {
        // Returns null instead of throwing when the stored value is absent or is of another type.
        return type.isInstance(extraData) ? type.cast(extraData) : null;
    }
}
