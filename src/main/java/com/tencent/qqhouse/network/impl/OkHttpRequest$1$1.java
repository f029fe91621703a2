package com.tencent.qqhouse.network.impl;

/**
 * The values are fixed at construction. The callback's listener field is read only when this runs.
 */
class OkHttpRequest$1$1 implements Runnable {
    final float progress;
    final long total;
    final long speed;
    final OkHttpProgressCallback progressCallback;

    OkHttpRequest$1$1(OkHttpProgressCallback progressCallback, float progress, long total, long speed) {
        this.progressCallback = progressCallback;
        this.progress = progress;
        this.total = total;
        this.speed = speed;
    }

    @Override
    public void run() {
        this.progressCallback.listener.onProgress(this.progress, this.total, this.speed);
    }
}
