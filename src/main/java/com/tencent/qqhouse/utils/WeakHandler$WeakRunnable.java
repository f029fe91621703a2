package com.tencent.qqhouse.utils;

import java.lang.ref.WeakReference;

class WeakHandler$WeakRunnable implements Runnable {
    private final WeakReference<Runnable> mDelegate;
    private final WeakReference<RunnableNode> mReference;

    WeakHandler$WeakRunnable(WeakReference<Runnable> mDelegate
            , WeakReference<RunnableNode> mReference) {
        this.mDelegate = mDelegate;
        this.mReference = mReference;
    }

    /**
     * Unlinks its node before running, which drops the chain's strong hold. If either weak
     * reference was cleared, that step is skipped.
     */
    @Override
    public void run() {
        Runnable runnable = mDelegate.get();
        RunnableNode reference = mReference.get();
        if (reference != null) {
            reference.remove();
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
