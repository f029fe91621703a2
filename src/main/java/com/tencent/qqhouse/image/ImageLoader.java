package com.tencent.qqhouse.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.utils.LogUtils;

/**
 * 加载图片的helper
 */
public final class ImageLoader {

    private static final String logTag = ImageLoader.class.getSimpleName();

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 清除内存中的缓存
     */
    public void clearMemoryCache() {
        com.facebook.drawee.a.a.c.a_5().c();
    }

    /**
     * 清除磁盘中的缓存 *
     */
    public void clearDiskCache() {
        com.facebook.drawee.a.a.c.a_5().b();
    }

    public boolean isInDiskCache(String url) {
        // A null or empty URL answers false without parsing it or asking the cache.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        return com.facebook.drawee.a.a.c.a_5().a(uri);
    }

    /**
     * 预缓存图片到disk cache
     */
    public void prefetchImage(String url) {
        ImageRequest imageRequest = ImageRequest.a(url);
        com.facebook.drawee.a.a.c.a_5().c(imageRequest, null);
    }

    /**
     * 直接读取图片，不经过callback
     * 如果异步回调，使用loadImage或者loadResizedImage;
     */
    public com.facebook.common.references.a<com.facebook.imagepipeline.d.b> fetchBitmapSync(Context context, String url) {
        com.facebook.common.references.a<com.facebook.imagepipeline.d.b> closeableBitmapRef = null;
        // A null or empty URL returns null before any request is made.
        if (TextUtils.isEmpty(url)) {
            return closeableBitmapRef;
        } else {
            ImageRequest imageRequest = ImageRequest.a(url);
            com.facebook.datasource.c<com.facebook.common.references.a<com.facebook.imagepipeline.d.b>> dataSource =
                    com.facebook.drawee.a.a.c.a_5().a(imageRequest,
                    context);
            // e() is called on the data source on every way out, including when a_4() throws; the
            // throwable is then rethrown unchanged.
            try {
                closeableBitmapRef = dataSource.a_4();
            } catch (Throwable e) {
                dataSource.e();
                throw e;
            }
            if (closeableBitmapRef != null) {
                dataSource.e();
            } else {
                dataSource.e();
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
        // Width and height of 0 make loadResizedImage take the unresized request path.
        loadResizedImage(context, url, 0, 0, callback, postToMain);
    }

    /**
     * 回调中的Image,阅读完毕以后，必须释放
     */
    public void releaseReference(com.facebook.common.references.a<com.facebook.imagepipeline.d.b> imageRef) {
        com.facebook.common.references.a.a_5(imageRef);
    }

    /**
     * 限定width和height加载图片
     */
    public void loadResizedImage(Context context, final String url, int width,
                                 int height, final ImageLoadCallback callback, final boolean postToMain) {

        // With an empty URL only an error is logged; neither callback method is ever called.
        if (TextUtils.isEmpty(url)) {
            LogUtils.logError(logTag, "--- WRONG : Uri is Empty! ---");
        } else {
            ImageRequest imageRequest;
            // Both sizes must be positive for a resized request; if either is zero or below, the
            // plain request is used.
            if (width > 0 && height > 0) {
                imageRequest = ImageRequestBuilder.a(Uri.parse(url))
                        .a(new com.facebook.imagepipeline.common.c(width, height))
                        .a_15();
            } else {
                imageRequest = ImageRequest.a(url);
            }
            com.facebook.datasource.c<com.facebook.common.references.a<com.facebook.imagepipeline.d.b>> dataSource =
                    com.facebook.drawee.a.a.c.a_5().b(imageRequest, context);
            dataSource.a(new com.facebook.datasource.b<com.facebook.common.references.a<com.facebook.imagepipeline.d.b>>() {
                @Override
                protected void e(com.facebook.datasource.c<com.facebook.common.references.a<com.facebook.imagepipeline.d.b>> dataSource) {
                    // onImageLoaded runs only when b() holds and a_4() gives a non-null reference;
                    // otherwise this branch reports nothing to the callback.
                    if (dataSource.b()) {
                        final com.facebook.common.references.a<com.facebook.imagepipeline.d.b> imageReference = dataSource.a_4();
                        if (null != imageReference) {

                            // postToMain chooses between posting through AppManager and calling
                            // the callback directly on the thread running this method.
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
                            dataSource.e();
                        }
                    }
                }

                @Override
                protected void f(com.facebook.datasource.c<com.facebook.common.references.a<com.facebook.imagepipeline.d.b>> dataSource) {
                    LogUtils.logError(logTag,
                            "WRONG : uri = " + url + "; Loading fail!");
                    // Failure is always posted through AppManager, whatever postToMain says, and
                    // the URL is logged first.
                    AppManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoadFailed(url);
                        }
                    });
                    dataSource.e();
                }
            }, com.facebook.common.executors.a.a());
        }
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches InstanceHolder, and JVM
     * class initialisation makes that happen once even across threads.
     */
    private static class InstanceHolder {
        public static final ImageLoader INSTANCE = new ImageLoader();
    }

}
