/*
 * A ViewPager adapter that shows one zoomable TouchImageView page per gallery entry.
 * instantiateItem inflates a page and fills it synchronously when the image is already in the disk
 * cache, or starts an asynchronous load otherwise. setPrimaryItem makes the shown page's image the
 * ViewPagerEx2's current view, releases the image that was current before, and reports the
 * selection to the listener. destroyItem recycles and releases a page's image before removing the
 * page. Because getItemPosition returns POSITION_NONE, each setItems call rebuilds every page.
 */
package com.tencent.qqhouse.ui.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.common.references.CloseableReference;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.listener.TouchInterceptor;
import com.tencent.qqhouse.model.pojo.NewsGalleyContent;
import com.tencent.qqhouse.ui.view.TouchImageView;
import com.tencent.qqhouse.ui.view.ViewPagerEx2;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情页面图集Adapter
 */
public class GalleryAdapter extends PagerAdapter {

    /**
     * Stays null until setImageSelectedListener is called; setPrimaryItem checks it before each
     * notification.
     */
    private ImageSelectedListener imageSelectedListener = null;
    /**
     * Null until the first setItems call; later calls reuse the same list.
     */
    private List<NewsGalleyContent> galleryContents;
    /**
     * 图片被选中时的通知接口
     */
    public interface ImageSelectedListener {
        void onImageSelected(int index, TouchImageView view);
    }

    /**
     * The current list is cleared before the new items are copied in, so the adapter never shares
     * the caller's list. A null argument throws from addAll after the old contents are gone.
     */
    public void setItems(List<NewsGalleyContent> items) {
        if (this.galleryContents != null) {
            this.galleryContents.clear();
        } else {
            this.galleryContents = new ArrayList<>();
        }
        this.galleryContents.addAll(items);
        notifyDataSetChanged();
    }

    public void setImageSelectedListener(ImageSelectedListener ils) {
        imageSelectedListener = ils;
    }

    @Override
    public int getCount() {
        // Before any items are set, one page is reported so the pager still builds a page;
        // instantiateItem leaves that page empty. An empty list that has been set reports zero
        // pages.
        if (this.galleryContents == null) {
            return 1;
        }
        return galleryContents.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page view itself is the key returned by instantiateItem, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // which is how setItems refreshes pages that are already built.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        FrameLayout frameLayout = null;
        TouchImageView touchImageView = null;
        if (object instanceof FrameLayout) {
            frameLayout = (FrameLayout) object;
            // When pages are FrameLayouts the container must be a ViewPagerEx2, or this cast
            // throws.
            ViewPagerEx2 viewPagerEx2 = (ViewPagerEx2) container;
            // The previously current view is read before setCurrentView replaces it, so it can
            // still be released below.
            TouchInterceptor v = viewPagerEx2.getCurrentView();
            if (frameLayout.getChildCount() > 0 && (frameLayout.getChildAt(0) instanceof TouchImageView)) {
                touchImageView = (TouchImageView) frameLayout.getChildAt(0);
                viewPagerEx2.setCurrentView(touchImageView);
            }
            // The old image is released only when it is a different view from the one now shown.
            // This stops repeated calls for the same page from releasing the visible image; the
            // instanceof test also rules out null.
            if (v != null && v instanceof TouchImageView && !v.equals(touchImageView)) {
                // 释放上一个显示的图片
               ((TouchImageView) v).release();
            }
        }
        // The listener gets an index only when it lies inside the current list and a
        // TouchImageView was found on the page.
        if (imageSelectedListener != null && galleryContents != null && position >= 0 && position < galleryContents
                .size() && touchImageView != null) {
            imageSelectedListener.onImageSelected(position, touchImageView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflation uses the application context from AppManager rather than the container's
        // context.
        View imageItem = LayoutInflater.from(AppManager.getInstance().getContext()).inflate(R.layout
                .item_image_detail_view, container, false);
        imageItem.setTag(position);
        TouchImageView imageView = (TouchImageView) imageItem.findViewById(R.id.gallerySubImage);
        // Adding at index 0 puts the page first among the container's children.
        container.addView(imageItem, 0);
        // Position indexes the list directly, so it must be below its size.
        if (galleryContents != null && galleryContents.size() != 0) {
            NewsGalleyContent galleyContent = galleryContents.get(position);
            String imageUrl = galleyContent.getUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // On a disk-cache hit the bitmap is fetched synchronously on the calling thread.
                // The Fresco CloseableReference is stored on the view along with its bitmap, which
                // keeps that bitmap valid while the page shows it.
                boolean isCache = ImageLoader.getInstance().isInDiskCache(imageUrl);
                if (isCache) {
                    CloseableReference<com.facebook.imagepipeline.image.CloseableImage> ref = ImageLoader.getInstance()
                            .fetchBitmapSync(AppManager.getInstance().getContext(), imageUrl);
                    //设置图片
                    if (ref != null && ref.get() != null) {
                        // The cast assumes the fetched image is a CloseableBitmap.
                        Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) ref.get()).getUnderlyingBitmap();
                        imageView.setImageBitmap(bitmap);
                        imageView.setCloseableReference(ref);
                    }
                } else {
                    //下载图片
                    ImageLoader.getInstance().loadImage(AppManager.getInstance().getContext(), imageUrl, imageView,
                            true);
                }
            }
        }
        return imageItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only FrameLayout pages get their image recycled and released, but the page view is
        // removed from the container in every case.
        if (object instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) object;
            if (frameLayout.getChildCount() > 0 && (frameLayout.getChildAt(0) instanceof TouchImageView)) {
                TouchImageView touchImageView = (TouchImageView) frameLayout.getChildAt(0);
                touchImageView.recycle();
                touchImageView.release();
            }
        }
        container.removeView((View) object);
    }
}
