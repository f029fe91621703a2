/*
 * A pager adapter whose pages are views prepared by the caller. A view is added to the pager
 * container when its page is shown and removed when the page is destroyed.
 */
package com.tencent.qqhouse.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the news detail and gallery screens: one prepared view a page.
 */
public class NewsDetailPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<View>();

    public void setViews(List<View> views) {
        // Null becomes an empty list so getCount never reads null. Any other list is stored by
        // reference.
        this.views = views == null ? new ArrayList<View>() : views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The same view object is added each time its page is created, so it must have no parent
        // at that moment.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
