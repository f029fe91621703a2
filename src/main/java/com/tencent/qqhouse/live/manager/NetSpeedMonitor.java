/*
 * Measures device-wide download speed by sampling the total received bytes from TrafficStats every
 * 500 ms on a Timer. The timer runs only while listeners are registered: the first add starts it
 * and the last removal cancels it. Each computed speed, in bytes per second, is posted through
 * AppManager to every listener.
 */
package com.tencent.qqhouse.live.manager;

import android.net.TrafficStats;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import com.tencent.qqhouse.hotfix.AppManager;

/**
 * 负责监听网络下载速度
 *
 */
public class NetSpeedMonitor {

    /**
     * A set, so adding the same listener twice registers it once.
     */
    private CopyOnWriteArraySet<SpeedListener> mListeners = new CopyOnWriteArraySet<SpeedListener>();
    private Timer mTimer;

    public static synchronized NetSpeedMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static NetSpeedMonitor instance = new NetSpeedMonitor();
    }

    public NetSpeedMonitor() {

    }

    public synchronized void addListener(SpeedListener listener) {
        if (mListeners.isEmpty()) {
            startTimer();
        }

        mListeners.add(listener);
    }

    public synchronized void removeListener(SpeedListener listener) {
        mListeners.remove(listener);

        if (mListeners.isEmpty()) {
            stopTimer();
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                // Sampling state belongs to each timer task, so restarting the timer starts a
                // fresh baseline.
                private long mLastLoopTime = 0;
                private long mLastReadByte = 0;

                @Override
                public void run() {
                    long currTime = System.currentTimeMillis();
                    long timeDur = currTime - mLastLoopTime;
                    long readByte = TrafficStats.getTotalRxBytes();
                    // The first tick, with a last time of 0, and any gap of 2000 ms or more only
                    // reset the baseline. Example: 256000 bytes over 500 ms gives 512000 bytes/s.
                    if (timeDur < 2000 && timeDur > 0) {
                        long speed = (readByte - mLastReadByte) * 1000 / timeDur;
                        notifySpeed(speed);
                    }
                    mLastLoopTime = currTime;
                    mLastReadByte = readByte;
                }
            }, 0, 500);
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void notifySpeed(final long speed) {
        AppManager.getInstance().post(new Runnable() {

            @Override
            public void run() {
                Iterator<SpeedListener> iter;
                synchronized (NetSpeedMonitor.this) {
                    // A CopyOnWriteArraySet iterator is a snapshot, so a listener removed during
                    // delivery still receives this value.
                    iter = mListeners.iterator();
                }
                while (iter.hasNext()) {
                    iter.next().onSpeedChanged(speed);
                }
            }
        });

    }

    /**
     * Converts bytes per second to text: 512 gives "0.5K/s", 1536 gives "1K/s", and 2097152 gives
     * "2M/s". Anything below 103 rounds to "0.0K/s".
     */
    public static String formatSpeed(long speed) {
        String ret = "0.0K/s";

        if (speed >= 1024L) {
            int temp = (int) (speed / 1024L);
            if (temp >= 1024) {
                ret = temp / 1024 + "M/s";
            } else {
                ret = temp + "K/s";
            }
        } else {
            int n = (int) (10L * speed / 1024L);
            if (n != 0) {
                ret = "0." + n + "K/s";
            }
        }

        return ret;
    }

    public static interface SpeedListener {
        public void onSpeedChanged(long speed);
    }
}
