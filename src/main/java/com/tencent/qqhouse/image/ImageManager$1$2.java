/*
 * Runnable that reports a failed image load by calling onImageLoadFailed with only the
 * subscriber's imageKey.
 */
package com.tencent.qqhouse.image;

class ImageManager$1$2 implements Runnable {
    final ImageDataSubscriber subscriber;

    ImageManager$1$2(ImageDataSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        this.subscriber.callback.onImageLoadFailed(this.subscriber.imageKey);
    }
}
