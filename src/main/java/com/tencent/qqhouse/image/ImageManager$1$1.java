/*
 * Runnable that reports a finished image load by passing the subscriber's imageKey and the
 * reference given at construction to the subscriber's callback.
 */
package com.tencent.qqhouse.image;

class ImageManager$1$1 implements Runnable {
    final com.facebook.common.references.a imageReference;
    final ImageDataSubscriber subscriber;

    ImageManager$1$1(ImageDataSubscriber subscriber, com.facebook.common.references.a imageReference) {
        this.subscriber = subscriber;
        this.imageReference = imageReference;
    }

    @Override
    public void run() {
        // The subscriber's callback and key are read when run executes, not at construction.
        this.subscriber.callback.onImageLoaded(this.subscriber.imageKey, this.imageReference);
    }
}
