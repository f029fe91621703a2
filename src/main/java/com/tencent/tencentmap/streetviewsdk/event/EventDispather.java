/*
 * Routes integer-keyed events to registered listeners through one shared instance. A table maps
 * each event type to its list of listeners: addListener and removeListener edit that table, and
 * the dispatch methods call every listener of a type in registration order on the caller's thread.
 * Before calling out, dispatch copies the list to an array under the list's own lock, so a
 * listener can add or remove listeners while it is being notified without disturbing the current
 * pass. dispathEventWithLock also runs its callbacks while holding mLock, which destroy takes too,
 * so a clear waits for that pass to finish.
 */
package com.tencent.tencentmap.streetviewsdk.event;

import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class EventDispather {

    /**
     * Receives the type the listener was registered under and the payload given to dispatch; the
     * one-argument dispathEvent always passes null.
     */
    public interface IEventListener {
        public void onEvent(int eventType, Object msg);
    }

    // 单例
    private static EventDispather sInstance;

    private EventDispather() {
        mEventTable = new Hashtable<Integer, ArrayList<IEventListener>>();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; destroy only
     * empties its table and keeps the instance.
     */
    public static EventDispather getInstance() {
        if (sInstance == null) {
            sInstance = new EventDispather();
        }
        return sInstance;
    }

    // 事件监听器
    private Hashtable<Integer, ArrayList<IEventListener>> mEventTable;
    /**
     * A zero-length array used only as a monitor, shared by destroy and dispathEventWithLock.
     */
    private final byte[] mLock = new byte[0];

    public void addListener(int eventType, IEventListener eventListener) {
        ArrayList<IEventListener> listeners;
        synchronized (mEventTable) {
            if (mEventTable.containsKey(eventType)) {
                listeners = mEventTable.get(eventType);
            }
            else {
                listeners = new ArrayList<EventDispather.IEventListener>();
            }
            synchronized (listeners) {
                // Registering the same listener twice for a type is ignored, so it still gets one
                // callback per dispatch.
                if (!listeners.contains(eventListener)) {
                    listeners.add(eventListener);
                }
            }
            // Runs in both branches; for an existing list it just replaces the entry with itself.
            mEventTable.put(new Integer(eventType), listeners);
        }
    }

    public void destroy() {
        synchronized (mLock) {
            LogUtil.i("销毁 eventDispather");
            mEventTable.clear();
        }
    }

    public boolean dispathEvent(int eventId) {
        return dispathEvent(eventId, null);
    }

    // 执行分发
    public boolean dispathEvent(int eventType, Object msg) {
        // Returns false only for a type that was never registered; a type whose listeners were all
        // removed keeps an empty list, so dispatch returns true without calling anything.
        ArrayList<IEventListener> listeners = mEventTable.get(eventType);
        // 没有监听器不执行。
        if (listeners == null) {
            return false;
        }

        IEventListener[] arr;
        synchronized (listeners) {
            // A snapshot taken under the list lock lets callbacks run unlocked while other threads
            // change the list.
            arr = listeners.toArray(new IEventListener[listeners.size()]);
        }
        // 执行分发
        for (int i = 0, len = arr.length; i < len; i++) {
            arr[i].onEvent(eventType, msg);
        }
        return true;
    }

    // 执行分发
    public boolean dispathEventWithLock(int eventType, Object msg) {
        ArrayList<IEventListener> listeners = mEventTable.get(eventType);
        // 没有监听器不执行。
        if (listeners == null) {
            return false;
        }

        IEventListener[] arr;
        synchronized (listeners) {
            arr = listeners.toArray(new IEventListener[listeners.size()]);
        }
        // 执行分发
        synchronized (mLock) {
            for (int i = 0, len = arr.length; i < len; i++) {
                arr[i].onEvent(eventType, msg);
            }
        }
        return true;
    }

    public void removeListener(int eventType, IEventListener eventListener) {
        ArrayList<IEventListener> listeners;
        // An unknown type is a no-op; removing the last listener leaves an empty list in the
        // table.
        if (mEventTable.containsKey(eventType)) {

            LogUtil.i("removeListener:" + eventType);
            listeners = mEventTable.get(eventType);
            synchronized (listeners) {
                listeners.remove(eventListener);
            }
        }
    }

    /**
     * Counts event types that have a list, including empty lists left behind by removeListener.
     */
    public int size() {
        return mEventTable.size();
    }
}
