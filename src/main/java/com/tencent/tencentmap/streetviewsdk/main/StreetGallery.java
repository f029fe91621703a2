/*
 * A horizontal strip whose LinearLayout holds a fixed leading view for adapter position 0, added
 * by setAdapter, followed by views for positions 1 onward that populate rebuilds. A child index
 * equals its adapter position throughout. Clicks are mapped back to that index and passed on if
 * the adapter also implements OnItemClickListener. setSelection takes positions that skip the
 * leading view.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 横向滑动条封装类
 */
public class StreetGallery extends HorizontalScrollView implements View.OnClickListener {
	private BaseAdapter mAdapter;
	private ArrayList<View> mPhotosCache;
	private int mFocusIndex = -1;
	private LinearLayout mContainer;
	/**
	 * Caps the reusable trailing views; positions beyond the tenth trailing view get a null
	 * convertView each time.
	 */
	private static final int MAX_PHOTO_CACHE_COUNT = 10;

	public StreetGallery(Context context) {
		super(context);
		init(context);
	}

	public StreetGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContainer);
		mPhotosCache = new ArrayList<View>();
	}

	/**
	 * 点击子View时将其位置通知给适配器
	 */
	@Override
	public void onClick(View v) {
		if(mAdapter instanceof AdapterView.OnItemClickListener){
			int index = -1;
			for(int i=0; i<mContainer.getChildCount(); i++){
				if(v==mContainer.getChildAt(i)){
					index = i;
					break;
				}
			}
			if(index!=-1){
				((AdapterView.OnItemClickListener)mAdapter).onItemClick(null, null, index, index);
			}
		}
	}

	public void populate() {
		if (mAdapter == null || mAdapter.getCount() <= 0) return;
		removePhotos();
		mFocusIndex = -1;
		int len = mAdapter.getCount();
		// Starts at 1 because child 0 survives removePhotos and is not rebuilt.
		for (int i = 1; i < len; i++) {
			View view = null;
			if (i - 1 < mPhotosCache.size()) {
				view = mPhotosCache.get(i - 1);
			}
			view = mAdapter.getView(i, view, mContainer);
			if (view != null) {
				view.setOnClickListener(this);
				mContainer.addView(view);
				// Grows the cache only contiguously, e.g. with 3 cached views, i=4 gives slot 3
				// and is added.
				if (i - 1 == mPhotosCache.size() && i - 1 < MAX_PHOTO_CACHE_COUNT) {
					mPhotosCache.add(view);
				}
			}
		}
	}

	/** 
	 * 刷新所有照片View
	 */
	public void refresh() {
		if (mAdapter == null || mAdapter.getCount() <= 0) return;
		// A count mismatch means populate has not run for this data, so child i would not match
		// position i.
		if (mAdapter.getCount() != mContainer.getChildCount()) return;
		int len = mAdapter.getCount();
		for (int i = 1; i < len; i++) {
			mAdapter.getView(i, mContainer.getChildAt(i), mContainer);
		}
	}

	/**
	 * 刷新指定位置的子View
	 * @param i
	 * 		子View位置
	 */
	public void refresh(int i) {
		if (mAdapter == null || mAdapter.getCount() <= 0) return;
		if (i >= mContainer.getChildCount()) return;
		mAdapter.getView(i, mContainer.getChildAt(i), mContainer);
	}

	/** 移除除第一个以外的所有孩子View */
	public void removePhotos() {
		if (mContainer.getChildCount() == 0) return;
		// Index 1 keeps the leading view from setAdapter.
		mContainer.removeViews(1, mContainer.getChildCount() - 1);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mContainer.removeAllViews();
		View view = mAdapter.getView(0, null, null);
		if (view != null) {
			view.setOnClickListener(this);
			mContainer.addView(view);
		}
	}

	/**
	 * 设置选择位置
	 * @param position
	 * 			位置
	 */
	public void setSelection(int position) {
		// Redraws the old focus first so the adapter can draw it unselected.
		if (mFocusIndex != -1) {
			refresh(mFocusIndex);
		}
		if (position <= -1) {
			mFocusIndex = -1;
		} else {
			// Selection position 2 maps to child 3, past the leading view.
			refresh(position + 1);
			mFocusIndex = position + 1;
		}
	}
}
