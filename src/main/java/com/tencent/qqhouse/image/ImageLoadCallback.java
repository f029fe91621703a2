/*
 * Receives the result of an ImageLoader request: either the url with its decoded image reference,
 * or only the url that failed.
 */
package com.tencent.qqhouse.image;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * 图片加载回调；onImageLoaded 收到的引用用完后须交给 ImageLoader.releaseReference 释放
 */
public interface ImageLoadCallback {

    void onImageLoaded(String url, CloseableReference<CloseableImage> imageRef);

    void onImageFailed(String url);
}
