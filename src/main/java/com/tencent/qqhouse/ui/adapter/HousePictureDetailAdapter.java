/*
 * Feeds a ViewPager of full-screen pictures, with one inflated page per HousePicture, each holding
 * a zoomable TouchImageView. instantiateItem loads the large image for a page, and destroyItem
 * frees that image when the page leaves. setPrimaryItem marks the page on show as the pager's
 * current view and releases the one shown before. Callers set the list with setPictures and can
 * register a listener that hears each time a page becomes primary.
 */
package com.tencent.qqhouse.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.listener.TouchInterceptor;
import com.tencent.qqhouse.model.pojo.HousePicture;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.view.TouchImageView;
import com.tencent.qqhouse.ui.view.ViewPagerEx2;

import java.util.ArrayList;
import java.util.List;

public class HousePictureDetailAdapter extends PagerAdapter {

    private OnPictureShownListener listener = null;
    private List<HousePicture> pictures;

    /**
     * Copies the given list into the adapter's own list, reusing it after the first call, so later
     * changes to the caller's list are not seen. A null argument throws in addAll.
     */
    public void setPictures(List<HousePicture> pictures) {
        if (this.pictures != null) {
            this.pictures.clear();
        } else {
            this.pictures = new ArrayList<HousePicture>();
        }
        this.pictures.addAll(pictures);
    }

    public void setListener(OnPictureShownListener listener) {
        this.listener = listener;
    }

    public interface OnPictureShownListener {
        public void onPictureShown(int position, HousePicture picture, TouchImageView imageView);
    }

    @Override
    public int getCount() {
        if (pictures == null) {
            // With no list set the pager still has one page, and instantiateItem leaves that page
            // without an image.
            return 1;
        } else {
            return pictures.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so a data change makes the pager destroy and rebuild all
        // pages rather than keep any.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        TouchImageView imageView = null;
        if (object instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) object;
            // The image marked current before this call. It is released below only when a
            // different image takes its place, so repeated calls for the same page keep it.
            TouchInterceptor holdImageView = ((ViewPagerEx2)container).getCurrentView();
            if (frameLayout.getChildCount() > 0 && frameLayout.getChildAt(0) instanceof TouchImageView) {
                imageView = (TouchImageView) frameLayout.getChildAt(0);
                ((ViewPagerEx2)container).setCurrentView(imageView);
            }
            if (holdImageView != null && holdImageView instanceof TouchImageView && !holdImageView.equals(imageView)) {
                ((TouchImageView) holdImageView).release();
            }
        }
        // The listener hears of a page only when it has an image view and its index lies within
        // the list.
        if (listener != null && pictures != null && position >= 0 && position< pictures.size() &&imageView != null) {
            listener.onPictureShown(position, pictures.get(position), imageView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // setPrimaryItem and destroyItem handle this page only when its root is a FrameLayout
        // whose first child is the TouchImageView. The root's tag records the position.
        View root =  LayoutInflater.from(AppManager.getInstance().getContext()).inflate(R.layout.item_image_detail_view, null, false);
        root.setTag(position);
        TouchImageView mDetailImage = (TouchImageView) root.findViewById(R.id.gallerySubImage);
        container.addView(root, 0);
        if (pictures != null && pictures.size() != 0) {
            // Asks for the "1024" file-name variant. On a disk-cache hit the bitmap is fetched
            // synchronously, shown at once and its reference handed to the view to hold; otherwise
            // the image loads asynchronously into the view.
            String url = HouseRequestBuilder.replaceUrlFileName(pictures.get(position).getPic(), "1024");
            if (ImageLoader.getInstance().isInDiskCache(url)) {
                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> temp = ImageLoader.getInstance().fetchBitmapSync(AppManager.getInstance().getContext(), url);
                if (temp != null && temp.get() != null) {
                    mDetailImage.setImageBitmap(((com.facebook.imagepipeline.image.CloseableBitmap) temp.get()).getUnderlyingBitmap());
                    mDetailImage.setCloseableReference(temp);
                }
            } else {
                ImageLoader.getInstance().loadImage(AppManager.getInstance().getContext(), url, mDetailImage, true);
            }
        }
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) object;
            if (frameLayout.getChildCount() > 0 && frameLayout.getChildAt(0) instanceof TouchImageView) {
                TouchImageView imageView = (TouchImageView) frameLayout.getChildAt(0);
                // Frees the page's image before the view is removed from the container.
                imageView.recycle();
                imageView.release();
            }
        }
        container.removeView((View) object);
    }
}
