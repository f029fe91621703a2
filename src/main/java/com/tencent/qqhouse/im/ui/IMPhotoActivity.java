/*
 * Shows the photos passed in through the launching Intent as a full-screen swipeable pager, and
 * lets the user open or save the full-size version of the photo in view. start packs a list of
 * PhotoUriData and a start index into the Intent; onCreate reads them back, builds the pager
 * adapter over that same list and jumps to the index. Both buttons look up the current page's
 * originalUri: opening hands it to the gallery detail screen, while saving runs on a pool thread
 * and reports its outcome through the weak handler as one of two message codes.
 */
package com.tencent.qqhouse.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.imagepipeline.image.CloseableImage;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.FrescoPhotoView;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.image.ImageSaver;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.main.HouseGalleryDetailActivity;
import com.tencent.qqhouse.ui.view.TipsToast;

import java.util.ArrayList;
import java.util.List;

public class IMPhotoActivity extends BaseActivity {
    private ArrayList<PhotoUriData> photoList;
    private int currentIndex;
    private ViewPager viewPager;

    /**
     * The extra keys "data" and "curIndex" must match the ones read back in loadIntentData.
     */
    public static void start(Context context, ArrayList<PhotoUriData> photoUriDataList, int curIndex){
        Intent intent = new Intent(context, IMPhotoActivity.class);
        intent.putExtra("data", photoUriDataList);
        intent.putExtra("curIndex", curIndex);
        context.startActivity(intent);
    }

    /**
     * Returns false only when there is no Intent at all. A missing "data" extra still returns true
     * and leaves photoList null, and a missing index falls back to 0.
     */
    private boolean loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            photoList = intent.getParcelableArrayListExtra("data");
            currentIndex = intent.getIntExtra("curIndex", 0);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_photo);
        if (!loadIntentData()) {
            finish();
        }
        viewPager = (ViewPager) findViewById(R.id.activity_im_photo_viewpager);
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(photoList, this);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager clamps an index past the end, so curIndex 5 with three photos opens on the
        // last one.
        viewPager.setCurrentItem(currentIndex);

        findViewById(R.id.item_im_photo_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter shares photoList, so the pager's current position indexes the same
                // entry shown on screen.
                PhotoUriData photoUriData = photoList.get(viewPager.getCurrentItem());
                String originalUri = photoUriData.originalUri;
                // A null or empty original URL shows a short toast and does nothing else.
                if (TextUtils.isEmpty(originalUri)) {
                    Toast.makeText(AppManager.getInstance().getContext(), "原图url为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(IMPhotoActivity.this, HouseGalleryDetailActivity.class);
                intent.putExtra("gallery_image_url", originalUri);
                startActivity(intent);
            }
        });
        findViewById(R.id.item_im_photo_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoUriData photoUriData = photoList.get(viewPager.getCurrentItem());
                final String originalUri = photoUriData.originalUri;
                if (TextUtils.isEmpty(originalUri)) {
                    Toast.makeText(AppManager.getInstance().getContext(), "原图url为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The saved-image check and the network load run off the main thread; results come
                // back only as handler messages.
                TaskRunner.runInPool(new Runnable() {
                    @Override
                    public void run() {
                        // An image already saved reports success at once without loading it again.
                        if (ImageSaver.hasSavedImage(originalUri)) {
                            handler.sendEmptyMessage(SHOW_SAVE_SUCCESS);
                        } else {
                            ImageLoader.getInstance().loadImage(AppManager.getInstance().getContext(), originalUri,
                                    new ImageLoadCallback() {
                                        @Override
                                        public void onImageLoaded(String url, com.facebook.common.references.CloseableReference<CloseableImage> reference) {
                                            CloseableImage closeAbleImage = reference.get();
                                            if (null != closeAbleImage) {
                                                // Only a result of type
                                                // com.facebook.imagepipeline.image.CloseableBitmap is saved. Any other
                                                // type sends no message.
                                                if (closeAbleImage instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                                                    boolean saveResult = ImageSaver.saveImage(((com.facebook.imagepipeline.image.CloseableBitmap) reference.get()).getUnderlyingBitmap(), url);
                                                    if (saveResult) {
                                                        handler.sendEmptyMessage(SHOW_SAVE_SUCCESS);
                                                    } else {
                                                        handler.sendEmptyMessage(SHOW_SAVE_FAIL);
                                                    }
                                                }
                                            }
                                            // The pipeline reference is released on every path
                                            // through this callback, after the bitmap has been
                                            // written, so the bitmap is not used once released.
                                            ImageLoader.getInstance().releaseReference(reference);
                                        }

                                        @Override
                                        public void onImageFailed(String str) {
                                            // A failed load is reported the same way as a failed
                                            // save.
                                            handler.sendEmptyMessage(SHOW_SAVE_FAIL);
                                        }
                                    }, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the two codes' distinctness matters; handleMessage maps them to the success and failure
     * tips.
     */
    private static final int SHOW_SAVE_SUCCESS = 0x100;
    private static final int SHOW_SAVE_FAIL = 0x101;
    /**
     * Messages sent from the pool thread and the loader callback arrive here, where the tips are
     * shown. Returning true marks every message as handled, including unknown codes, which show
     * nothing.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SAVE_SUCCESS:
                    TipsToast.getInstance().showSuccess(getString(R.string.tip_download_origin_pic_success));
                    break;
                case SHOW_SAVE_FAIL:
                    TipsToast.getInstance().showSmile(getString(R.string.tip_download_origin_pic_fail));
                    break;
            }
            return true;
        }
    });

    /**
     * Returns false to the base activity's page-tracking check for this screen.
     */
    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    /**
     * Builds one FrescoPhotoView per page and remembers the primary page so its zoom can be reset
     * when the user swipes away.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private List<PhotoUriData> items;
        private Activity activity;
        /**
         * The page last reported as primary; null until the first setPrimaryItem call.
         */
        private FrescoPhotoView currentView;

        PhotoPagerAdapter(List<PhotoUriData> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrescoPhotoView imageView = new FrescoPhotoView(container.getContext());
            // Pages display the uri field; originalUri is used only by the open and save buttons.
            // An empty uri leaves the page blank but still added.
            String imageUrl = items.get(position).uri;
            if (items.size() > position && !TextUtils.isEmpty(imageUrl)) {
                imageView.setFrescoUri(imageUrl);
            }
            // Tapping a photo closes the whole activity.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // setPrimaryItem is called repeatedly for the same page, so the identity check resets
            // only the previous page, letting a swipe back show it unzoomed while the current zoom
            // is kept.
            if (currentView != null && currentView != object) {
                currentView.getAttacher().resetScale();
            }
            if (object instanceof FrescoPhotoView) {
                currentView = (FrescoPhotoView) object;
            }
        }
    }

    /**
     * Carries the display URL and the full-size URL of one photo across the Intent.
     */
    public static class PhotoUriData implements Parcelable {

        public String uri;
        String originalUri;

        public PhotoUriData(String uri, String originalUri) {
            this.uri = uri;
            this.originalUri = originalUri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order uri then originalUri; the Parcel constructor must read them
            // back in that same order or the two values swap.
            dest.writeString(uri);
            dest.writeString(originalUri);

        }

        PhotoUriData(Parcel in) {
            uri = in.readString();
            originalUri = in.readString();
        }

        /**
         * Required by Parcelable for unpacking from the Intent; createFromParcel and newArray just
         * delegate to create and createArray.
         */
        public static final Creator<PhotoUriData> CREATOR = new Creator<PhotoUriData>() {
            public PhotoUriData create(Parcel source) {
                return new PhotoUriData(source);
            }

            public PhotoUriData[] createArray(int size) {
                return new PhotoUriData[size];
            }

            @Override
            public PhotoUriData createFromParcel(Parcel source) {
                return create(source);
            }

            @Override
            public PhotoUriData[] newArray(int size) {
                return createArray(size);
            }
        };
    }
}
