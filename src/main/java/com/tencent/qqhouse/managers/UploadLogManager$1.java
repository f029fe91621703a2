package com.tencent.qqhouse.managers;

/**
 * Captures the log arguments so writeLog can run later with exactly these values. The throwable is
 * passed on as given.
 */
class UploadLogManager$1 implements Runnable {
    final String tag;
    final String level;
    final String msg;
    final Throwable throwable;
    final UploadLogManager manager;

    UploadLogManager$1(UploadLogManager manager, String tag, String level, String msg, Throwable throwable) {
        this.manager = manager;
        this.tag = tag;
        this.level = level;
        this.msg = msg;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        this.manager.writeLog(this.tag, this.level, this.msg, this.throwable);
    }
}
