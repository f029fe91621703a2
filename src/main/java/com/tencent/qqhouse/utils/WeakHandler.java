/*
 * Wraps an Android Handler so that neither the handler nor its queue holds the caller's callback
 * or posted runnables strongly. Sent messages go to a CallbackHandler that reaches the callback
 * through a weak reference, while this object keeps the strong reference in its callback field.
 * Each posted runnable is linked into a chain of RunnableNode under head, and the queue gets only
 * that node's WeakRunnable, so the runnable stays reachable as long as this WeakHandler does. A
 * WeakRunnable unlinks its node when it runs, and removeCallbacks unlinks and dequeues nodes
 * directly. One lock guards every change to the chain.
 */
package com.tencent.qqhouse.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {
    /**
     * Shared by every node, and reentrant because remove(Runnable) calls a node's remove() while
     * already holding it.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel with a null runnable; it is never unlinked and new nodes go right after it, so the
     * newest post comes first.
     */
    final RunnableNode head = new RunnableNode(lock, null);

    private final CallbackHandler handler;
    private final Handler.Callback callback;

    /**
     * Without a callback, sent messages reach nothing; only posted runnables do work, on the
     * constructing thread's looper.
     */
    public WeakHandler() {
        callback = null;
        handler = new CallbackHandler();
    }

    public WeakHandler(@Nullable Handler.Callback callback) {
        // The strong reference here keeps the callback alive as long as this object, while
        // CallbackHandler sees it only weakly.
        this.callback = callback;
        handler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    // Keeps the runnable reachable through the node chain while the handler only holds a weak wrapper.
    /**
     * Same as WeakHandler(Handler.Callback), bound to the given looper.
     */
    public WeakHandler(@NonNull Looper looper) {
        // No callback here either, so sent messages reach nothing; only posted runnables run, on
        // the given looper.
        callback = null;
        handler = new CallbackHandler(looper);
    }

    private WeakRunnable wrapRunnable(@NonNull Runnable runnable) {
        // Checked despite the annotation, so a null post fails at once with NullPointerException
        // instead of being queued.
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

    public final boolean postDelayed(@NonNull Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    /**
     * Removes the pending runs of r; their nodes leave the chain too.
     */
    public final void removeCallbacks(Runnable r) {
        RunnableNode node;
        // Each pass unlinks the first node holding r and dequeues that node's own wrapper; posting
        // r three times leaves three nodes, so the loop runs three times. No node holds null, so
        // removeCallbacks(null) removes nothing.
        while ((node = head.remove(r)) != null) {
            handler.removeCallbacks(node.weakRunnable);
        }
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final Message obtainMessage() {
        return handler.obtainMessage();
    }

    /**
     * A null token removes every pending message and runnable.
     */
    public final void removeCallbacksAndMessages(Object token) {
        // Only the queue is cleared; nodes of runnables dequeued here stay linked under head.
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Hands messages to the callback while it is still reachable; without one it does nothing.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        CallbackHandler() {
            callback = null;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            callback = null;
        }

        CallbackHandler(WeakReference<Handler.Callback> callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            Handler.Callback cb = callback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }

    /**
     * Runs the delegate if it is still reachable, after unlinking its node.
     */
    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mDelegate;
        private final WeakReference<RunnableNode> mReference;

        WeakRunnable(WeakReference<Runnable> mDelegate
                , WeakReference<RunnableNode> mReference) {
            this.mDelegate = mDelegate;
            this.mReference = mReference;
        }

        @Override
        public void run() {
            // The node is unlinked before the run, so the chain lets go of the runnable once its
            // turn comes, and this local keeps it reachable for the call; if it was already
            // collected nothing runs.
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

    /**
     * A node of the doubly linked chain that keeps posted runnables reachable.
     */
    static class RunnableNode {
        RunnableNode next;
        RunnableNode prev;
        final Runnable runnable;
        final WeakRunnable weakRunnable;
        final Lock lock;

        RunnableNode(@NonNull Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.weakRunnable = new WeakRunnable(new WeakReference<Runnable>(runnable),
                    new WeakReference<RunnableNode>(this));
        }

        /**
         * Unlinks this node.
         */
        WeakRunnable remove() {
            lock.lock();
            try {
                // On a node already out of the chain both links are null, so nothing changes.
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return weakRunnable;
        }

        /**
         * Links the node right after this one.
         */
        void add(@NonNull RunnableNode node) {
            lock.lock();
            try {
                // Inserts between this node and its old next: with head then A, add(B) gives head,
                // B, A.
                if (next != null) {
                    next.prev = node;
                }
                node.next = next;
                next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Unlinks and returns the first node after this one that holds obj, or null.
         */
        RunnableNode remove(Runnable obj) {
            lock.lock();
            try {
                // The sentinel is never matched, and nodes are compared by identity, not equals.
                RunnableNode curr = next;
                while (curr != null) {
                    if (curr.runnable == obj) {
                        curr.remove();
                        return curr;
                    }
                    curr = curr.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }
}
