/*
 * ViewPager adapter that creates one LiveBaseView page per LiveSectionItem, binds its data and
 * records it in a position-keyed cache of weak references. destroyItem drops the cache entry and
 * removes the view. getCachedView therefore returns a page only while it is alive and not yet
 * collected, and null otherwise.
 */
package com.tencent.qqhouse.live.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqhouse.live.model.view.LiveSectionItem;
import com.tencent.qqhouse.live.view.LiveBaseView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 直播tab的adapter
 */
public class LivePagerAdapter extends PagerAdapter {

	private SparseArrayCompat<WeakReference<View>> viewCache;
	private List<LiveSectionItem> pages;
	private LayoutInflater inflater;
	private Context context;

	public LivePagerAdapter(Context context, List<LiveSectionItem> pages) {
		this.context = context;
		this.pages = pages;
		// pages must be non-null here because size() is called on it; the size only sets the
		// cache's initial capacity.
		this.viewCache = new SparseArrayCompat<>(pages.size());
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return object == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LiveBaseView baseView = null;

		LiveSectionItem item = getPage(position);
		if (item != null) {
			baseView = (LiveBaseView) item.createView(inflater, container);
			baseView.bindData(item.getData());
			container.addView(baseView);
			viewCache.put(position, new WeakReference<View>(baseView));
		}
		// A null page yields a null key and no view is added.
		return baseView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		viewCache.remove(position);
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		LiveSectionItem item = getPage(position);
		return item != null ? item.getTitle() : "";
	}

	private LiveSectionItem getPage(int position) {
		return pages == null ? null : pages.get(position);
	}

	/**
	 * 获取缓存的view
	 */
	public View getCachedView(int position) {
		View result = null;

		// Out-of-range positions, destroyed pages and pages already collected all give null.
		if (position < getCount() && position >= 0) {
			WeakReference<View> viewWeakReference = viewCache.get(position);
			if (viewWeakReference != null) {
				result = viewWeakReference.get();
			}
		}
		return result;
	}

}
