package com.tencent.qqhouse.network.business;

/**
 * Both byte counts are captured so the progress reported matches the moment this task was posted.
 */
class FileCallback$1 implements Runnable {
    final long finalSum;
    final long total;
    final int finalLen;
    final FileCallback callback;

    FileCallback$1(FileCallback callback, long finalSum, long total, int finalLen) {
        this.callback = callback;
        this.finalSum = finalSum;
        this.total = total;
        this.finalLen = finalLen;
    }

    @Override
    public void run() {
        // Float ratio, e.g. 512 of 2048 gives 0.25. A total of 0 gives Infinity or NaN, with no
        // exception.
        this.callback.onProgress((((float) this.finalSum) * 1.0f) / ((float) this.total), this.total, this.finalLen);
    }
}
