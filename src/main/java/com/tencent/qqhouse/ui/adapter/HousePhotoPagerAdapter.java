/*
 * Pages through a list of photo URLs: each page is a FrescoPhotoView built when the pager asks for
 * it, added to the container at full size and removed when the pager destroys it. Tapping any
 * photo finishes the hosting activity.
 */
package com.tencent.qqhouse.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqhouse.image.FrescoPhotoView;

import java.util.List;

public class HousePhotoPagerAdapter extends PagerAdapter {

	private List<String> photoUrls;
	private FrescoPhotoView currentPhotoView;
	private Activity activity;

	public HousePhotoPagerAdapter(Activity activity, List<String> list) {
		photoUrls = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return photoUrls == null ? 0 : photoUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check matches a
		// key to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrescoPhotoView photoView = new FrescoPhotoView(container.getContext());
		String url = photoUrls.get(position);
		// An empty or null URL leaves the page without an image instead of starting a load.
		if (photoUrls.size() > position && !TextUtils.isEmpty(url)) {
			photoView.setFrescoUri(url);
		}
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Updates the attacher of the view remembered on the previous call, then remembers the
		// primary page's view.
		if (currentPhotoView != null) {
			// refresh the attacher of the previously remembered photo view
			currentPhotoView.getAttacher().update();
		}
		if (object instanceof FrescoPhotoView) {
			currentPhotoView = (FrescoPhotoView) object;
		}
	}
}
