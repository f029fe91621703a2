/*
 * Wraps the Fresco image pipeline behind a lazily created singleton that offers cache clearing,
 * disk-cache checks, disk prefetch, a blocking fetch of a decoded image, and asynchronous loads
 * that report to an ImageLoadCallback. loadImage passes a zero size to loadResizedImage.
 * loadResizedImage builds an ImageRequest, subscribes through CallerThreadExecutor, and hands the
 * finished image reference to the callback, either directly or through AppManager's post(). Image
 * references that reach callers, from the callback or from fetchBitmapSync, are theirs to close,
 * which releaseReference does.
 */
package com.tencent.qqhouse.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 加载图片的helper
 */
public final class ImageLoader {

    /**
     * Tag for log lines, the simple class name "ImageLoader".
     */
    private static final String logTag = ImageLoader.class.getSimpleName();

    /**
     * Private, so the only instance is the one InstanceHolder builds.
     */
    private ImageLoader() {

    }

    /**
     * The first call loads InstanceHolder, whose static initializer creates the instance; the JVM
     * runs class initialization once under a lock, so concurrent first calls still get a single
     * instance.
     */
    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 清除内存中的缓存
     */
    public void clearMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * 清除磁盘中的缓存 *
     */
    public void clearDiskCache() {
        Fresco.getImagePipeline().clearDiskCaches();
    }

    /**
     * A null or empty url gives false without touching the pipeline; otherwise the disk cache is
     * checked synchronously on the calling thread.
     */
    public boolean isInDiskCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        return Fresco.getImagePipeline().isInDiskCacheSync(uri);
    }

    /**
     * 预缓存图片到disk cache
     */
    public void prefetchImage(String url) {
        // prefetchToDiskCache brings the encoded image into the disk cache without decoding it;
        // the second argument is the caller context, passed here as null.
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
    }

    /**
     * 直接读取图片，不经过callback
     * 如果异步回调，使用loadImage或者loadResizedImage;
     */
    public CloseableReference<CloseableImage> fetchBitmapSync(Context context, String url) {
        // Blocks the calling thread until the pipeline finishes or fails; the result is null for
        // an empty url, a failure, an interrupt, or a finished result that is itself null.
        CloseableReference<CloseableImage> closeableBitmapRef = null;
        if (TextUtils.isEmpty(url)) {
            return closeableBitmapRef;
        } else {
            ImageRequest imageRequest = ImageRequest.fromUri(url);
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(imageRequest,
                    context);
            final AtomicReference<CloseableReference<CloseableImage>> resultRef =
                    new AtomicReference<CloseableReference<CloseableImage>>();
            // Counted down once, by either the final result or the failure, which releases the
            // await below; intermediate results, where isFinished() is false, leave it held.
            final CountDownLatch latch = new CountDownLatch(1);
            // CallerThreadExecutor runs these callbacks on whichever thread delivers them, so the
            // latch is released from that thread while this one waits.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> source) {
                    if (source.isFinished()) {
                        resultRef.set(source.getResult());
                        latch.countDown();
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                    latch.countDown();
                }
            }, CallerThreadExecutor.getInstance());
            // close() is called on the data source on every way out, including when waiting for the result throws; the
            // throwable is then rethrown unchanged.
            try {
                latch.await();
                closeableBitmapRef = resultRef.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it; the result stays null
                // and the data source is closed below.
                Thread.currentThread().interrupt();
            } catch (Throwable e) {
                dataSource.close();
                throw e;
            }
            // Both branches close the data source once the result has been taken; the reference
            // from getResult() stays open and is the caller's to close.
            if (closeableBitmapRef != null) {
                dataSource.close();
            } else {
                dataSource.close();
                closeableBitmapRef = null;
            }
            return closeableBitmapRef;
        }
    }

    /**
     * 加载图片
     */
    public void loadImage(Context context, String url, ImageLoadCallback callback,
                          boolean postToMain) {
        // Sizes of 0 make loadResizedImage build a plain request with no ResizeOptions.
        loadResizedImage(context, url, 0, 0, callback, postToMain);
    }

    /**
     * 回调中的Image,阅读完毕以后，必须释放
     */
    public void releaseReference(CloseableReference<CloseableImage> imageRef) {
        CloseableReference.closeSafely(imageRef);
    }

    /**
     * 限定width和height加载图片
     */
    public void loadResizedImage(Context context, final String url, int width,
                                 int height, final ImageLoadCallback callback, final boolean postToMain) {

        // An empty url is only logged, and the callback is not called.
        if (TextUtils.isEmpty(url)) {
            LogUtils.logError(logTag, "--- WRONG : Uri is Empty! ---");
        } else {
            ImageRequest imageRequest;
            // Resizing applies only when both sizes are positive: 200 by 100 adds
            // ResizeOptions(200, 100), while 200 by 0 falls back to a plain request.
            if (width > 0 && height > 0) {
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();
            } else {
                imageRequest = ImageRequest.fromUri(url);
            }
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // onImageLoaded runs only when isFinished() holds and getResult() gives a non-null reference;
                    // otherwise this branch reports nothing to the callback.
                    if (dataSource.isFinished()) {
                        final CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (null != imageReference) {

                            // When postToMain is true, the call goes through AppManager's post()
                            // with the captured url and reference; otherwise it runs on the thread
                            // that delivered the result.
                            if (postToMain) {
                                AppManager.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onImageLoaded(url, imageReference);
                                    }
                                });
                            } else {
                                callback.onImageLoaded(url, imageReference);
                            }
                            dataSource.close();
                        }
                    }
                }

                // Failures are logged with the url and then always reported through AppManager's
                // post(), whatever postToMain says.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    LogUtils.logError(logTag,
                            "WRONG : uri = " + url + "; Loading fail!");
                    AppManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageFailed(url);
                        }
                    });
                    dataSource.close();
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Holder for the singleton; it is not loaded until getInstance() refers to it.
     */
    private static class InstanceHolder {
        public static final ImageLoader INSTANCE = new ImageLoader();
    }

}
