/*
 * Shows one original-size picture whose URL comes from the intent and lets the user save it. A
 * disk-cached image is fetched synchronously and handed to picView together with its reference;
 * otherwise ImageLoader loads it into picView. Saving prefers the bitmap already on screen, falls
 * back to loading it, writes on a pool thread in saveImage and reports the outcome as toasts
 * through handler messages. onDestroy has picView recycle and release what it holds.
 */
package com.tencent.qqhouse.ui.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.image.ImageSaver;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.ui.view.TouchImageView;

public class HouseGalleryDetailActivity extends BaseActivity {

    /**
     * Codes posted by the save flow and shown as success or failure toasts.
     */
    private static final int SHOW_DOWNLOAD_SUCCESS = 0x100;
    private static final int SHOW_DOWNLOAD_FAIL = 0x101;

    private Button backButton;
    private Button saveButton;

    private TextView titleText;
    private TouchImageView picView;

    /**
     * URL from the "gallery_image_url" extra, used both to display the image and as the key
     * ImageSaver checks and saves under.
     */
    private String imageUrl;

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DOWNLOAD_SUCCESS:
                    TipsToast.getInstance().showSuccess(getString(R.string.tip_download_origin_pic_success));
                    break;
                case SHOW_DOWNLOAD_FAIL:
                    TipsToast.getInstance().showSmile(getString(R.string.tip_download_origin_pic_fail));
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_gallery_detail);
        initViews();
        setListeners();
        loadImage();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        saveButton = (Button) findViewById(R.id.btn_save_origin_img);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.activity_house_gallery_detail_title));
        picView = (TouchImageView) findViewById(R.id.gallerySubImage);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HouseGalleryDetailActivity.this.finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "picdedail_saveoripic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                if (!TextUtils.isEmpty(imageUrl)) {
                    // An image that is already saved reports success at once, before any bitmap is
                    // looked up or loaded.
                    if (ImageSaver.hasSavedImage(imageUrl)) {
                        handler.sendEmptyMessage(SHOW_DOWNLOAD_SUCCESS);
                    } else {
                        // The displayed bitmap is used if present. Otherwise the image is loaded;
                        // a CloseableBitmap's reference is passed to saveImage to be released
                        // after writing, while any other result is released and reported as a
                        // failure.
                        Bitmap bmp = picView.getImageBitmap();
                        if (bmp != null) {
                            saveImage(imageUrl, bmp, null);
                        } else {
                            ImageLoader.getInstance().loadImage(
                                    AppManager.getInstance().getContext(), imageUrl,
                                    new ImageLoadCallback() {
                                        @Override
                                        public void onImageLoaded(String url,
                                                                  CloseableReference<CloseableImage> result) {
                                            CloseableImage bmp = result.get();
                                            if (bmp != null && bmp instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                                                Bitmap bItem = ((com.facebook.imagepipeline.image.CloseableBitmap) result.get()).getUnderlyingBitmap();
                                                saveImage(url, bItem, result);
                                            } else {
                                                ImageLoader.getInstance().releaseReference(result);
                                                handler.sendEmptyMessage(SHOW_DOWNLOAD_FAIL);
                                            }
                                        }

                                        @Override
                                        public void onImageFailed(String url) {
                                            handler.sendEmptyMessage(SHOW_DOWNLOAD_FAIL);
                                        }
                                    }, true);
                        }
                    }
                }
            }
        });
    }

    private void loadImage() {
        imageUrl = getIntent().getStringExtra("gallery_image_url");
        // On a disk-cache hit the image is fetched synchronously. picView receives the reference,
        // so the bitmap stays alive while shown and is let go in onDestroy.
        if (ImageLoader.getInstance().isInDiskCache(imageUrl)) {
            CloseableReference<CloseableImage> bitmap = ImageLoader
                    .getInstance().fetchBitmapSync(
                            AppManager.getInstance().getContext(), imageUrl);
            if (bitmap != null && bitmap.get() != null) {
                Bitmap bmp = ((com.facebook.imagepipeline.image.CloseableBitmap) bitmap
                        .get()).getUnderlyingBitmap();
                picView.setImageBitmap(bmp);
                picView.setCloseableReference(bitmap);
            }
        } else {
            // On a cache miss, ImageLoader loads straight into picView.
            ImageLoader.getInstance().loadImage(
                    AppManager.getInstance().getContext(), imageUrl, picView, true);
        }
    }

    /**
     * Checks the saved state again on the pool thread, then writes and reports through the
     * handler. The optional reference is released last, so bmp stays valid during the write.
     */
    private void saveImage(final String uri, final Bitmap bmp,
                           final CloseableReference<CloseableImage> closeableReference) {
        TaskRunner.runInPool(new Runnable() {
            @Override
            public void run() {
                if (ImageSaver.hasSavedImage(uri)) {
                    handler.sendEmptyMessage(SHOW_DOWNLOAD_SUCCESS);
                } else {
                    if (ImageSaver.saveImage(bmp, uri)) {
                        handler.sendEmptyMessage(SHOW_DOWNLOAD_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(SHOW_DOWNLOAD_FAIL);
                    }
                }

                if (closeableReference != null) {
                    ImageLoader.getInstance().releaseReference(closeableReference);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // picView gives up its bitmap and any reference it took over in loadImage.
        picView.recycle();
        picView.release();
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }
}
