package com.tencent.qqhouse.im.opensource.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Adapter of a SwipeMenuListView; a row whose isSwipeEnabled is false shows no menu.
 */
public abstract class BaseSwipeListAdapter extends BaseAdapter {
    public boolean isSwipeEnabled(int position) {
        return true;
    }
}
