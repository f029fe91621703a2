/*
 * Keeps one static partial wake lock that keeps the CPU running. acquireWakeLock creates and
 * acquires a new lock only when none is held, and releaseWakeLock releases it and clears the
 * reference.
 */
package com.tencent.wseal.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {

    private static PowerManager.WakeLock mWakeLock = null;

    public synchronized static void acquireWakeLock(Context context) {
        try {
            if (mWakeLock == null || !mWakeLock.isHeld()) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.tencent.wseal.service.PushService");
                // Without reference counting, a single release frees the lock however many times
                // it was acquired; acquire has no timeout, so it holds until releaseWakeLock.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void releaseWakeLock() {
        try {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                synchronized (mWakeLock) {
                    mWakeLock.release();
                    // Clearing the field makes the next acquireWakeLock create a fresh lock.
                    mWakeLock = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
