/*
 * Overlay toast that shows a playback position, the total time, the change from a base position
 * and a progress bar. updateProgress fills it in, makes it visible and cancels any pending hide.
 * show starts a hide 300 ms later and hide hides at once, both through the handler. The first
 * position after each hide becomes the base for the delta, and hiding resets it.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

import java.util.Formatter;

public class PlaybackTimeToast extends BaseToastView {

    private ProgressBar progressBar;
    private TextView deltaText, totalTimeText, nowTimeText;

    private long progressValue;
    private String nowTimeString;
    private String totalTimeString;
    private String deltaString;
    /**
     * -1 means no base yet: the next update stores its position here, and later deltas are
     * measured from it.
     */
    private long lastPosition = -1;

    // 0: hide after a short delay, 1: hide now
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 does not hide by itself. It posts message 1 after 300 ms, which
                    // updateProgress can still cancel.
                    handler.sendEmptyMessageDelayed(1, 300);
                    break;
                case 1:
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    lastPosition = -1;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public PlaybackTimeToast(Context context, ViewGroup parent) {
        setup(context, parent);
    }

    @Override
    protected void setup(Context context, ViewGroup parent) {
        // Null arguments leave the toast unset, and every later updateProgress call returns early.
        if (context == null || parent == null) {
            return;
        }
        this.context = context;
        this.parent = parent;
        // Inflated without a root, then given MATCH_PARENT RelativeLayout params and added to the
        // parent hidden.
        view = View.inflate(this.context, R.layout.view_toast_time, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_toast);
        deltaText = (TextView) view.findViewById(R.id.tv_delta_time);
        nowTimeText = (TextView) view.findViewById(R.id.tv_time_now);
        totalTimeText = (TextView) view.findViewById(R.id.tv_time_total);
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(vp);
        parent.addView(view);
        view.setVisibility(View.GONE);
    }

    void updateProgress(long progress, long totalSecond) {
        if (context == null || parent == null) {
            return;
        }
        // A zero total is skipped, which also keeps the division below from dividing by zero.
        if (totalSecond == 0) {
            return;
        }
        if (view == null) {
            setup(context, parent);
        }
        if (lastPosition == -1) {
            lastPosition = progress;
        }

        nowTimeString = formatTime(progress);
        totalTimeString = formatTime(totalSecond);
        deltaString = formatTime(Math.abs(progress - lastPosition));
        // The sign uses whole seconds. From a base of 10000 to 15500, the difference 5500 divides
        // to 5, giving "+00:05". A difference of 800 divides to 0, so "00:00" shows with no sign.
        if (((progress - lastPosition) / 1000) > 0) {
            deltaString = '+' + deltaString;
        } else if (((progress - lastPosition) / 1000) < 0) {
            deltaString = '-' + deltaString;
        }

        // Scales the position to thousandths of the total: 30000 of 60000 gives 500.
        progressValue = progress * 1000 / totalSecond;
        progressBar.setProgress((int) progressValue);
        deltaText.setText(deltaString);
        totalTimeText.setText('/' + totalTimeString);
        nowTimeText.setText(nowTimeString);

        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        // Cancels a pending hide so the toast stays up while updates keep coming.
        handler.removeMessages(1);
    }

    public void show() {
        handler.sendEmptyMessage(0);
    }

    public void hide() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Splits milliseconds into h:mm:ss and drops the hour field when it is zero: 3725000 gives
     * "1:02:05" and 65000 gives "01:05". A new builder and Formatter per call keeps each result
     * independent.
     */
    private String formatTime(long ms) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder);
        mFormatBuilder.setLength(0);
        long second = ms / 1000;
        long seconds = second % 60;
        long minutes = (second / 60) % 60;
        long hours = second / 3600;

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }

    }
}
