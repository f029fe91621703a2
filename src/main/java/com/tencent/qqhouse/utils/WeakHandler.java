package com.tencent.qqhouse.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handler wrapper. A posted runnable is held strongly only by the node chain under head, and it is
 * unlinked when it runs.
 */
public class WeakHandler {
    private Lock lock = new ReentrantLock();
    /**
     * head carries no runnable, and every node shares lock.
     */
    final RunnableNode head = new RunnableNode(lock, null);

    private final CallbackHandler handler;
    private final Handler.Callback callback;

    public WeakHandler() {
        callback = null;
        handler = new CallbackHandler();
    }

    /**
     * The field holds the callback strongly, so it lives as long as this WeakHandler even though
     * CallbackHandler only gets a weak reference.
     */
    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        handler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    // Keeps the runnable reachable through the node chain while the handler only holds a weak wrapper.
    private WeakHandler$WeakRunnable wrapRunnable(@NonNull Runnable runnable) {
        // @NonNull is not enforced at runtime, so null is rejected here explicitly.
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        RunnableNode hard = new RunnableNode(lock, runnable);
        head.add(hard);
        return hard.weakRunnable;
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean post(@NonNull Runnable r) {
        return handler.post(wrapRunnable(r));
    }
}
