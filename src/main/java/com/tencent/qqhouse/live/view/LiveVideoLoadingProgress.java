/*
 * Loading overlay that shows the current network speed by listening to the shared NetSpeedMonitor.
 * It registers itself when it becomes visible while attached. It unregisters on any other
 * visibility change and on detach, so speed updates arrive only while it can be seen.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.live.manager.NetSpeedMonitor;

public class LiveVideoLoadingProgress extends FrameLayout implements NetSpeedMonitor.SpeedListener {
    private Context context;
    /**
     * Set on detach and cleared on attach. It stops a visibility change that arrives after detach
     * from registering the listener again.
     */
    private boolean detached = false;
    private TextView speedText;
    private TextView tipsText;

    public LiveVideoLoadingProgress(Context context) {
        this(context, null);
    }

    public LiveVideoLoadingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveVideoLoadingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with a non-null root attaches the layout to this view.
        mInflater.inflate(R.layout.view_live_video_loading_progress, this);
        speedText = (TextView) findViewById(R.id.txt_video_load_speed);
        tipsText = (TextView) findViewById(R.id.txt_video_load_tips);
    }

    public void setInfoVisible(boolean isVisible) {
        if (isVisible) {
            speedText.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.VISIBLE);
        } else {
            speedText.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && !detached) {
            NetSpeedMonitor.getInstance().addListener(this);
        } else {
            NetSpeedMonitor.getInstance().removeListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetSpeedMonitor.getInstance().removeListener(this);
        detached = true;
    }

    @Override
    public void onSpeedChanged(long speed) {
        // Formatted by NetSpeedMonitor.formatSpeed; this class never changes the tips text.
        speedText.setText(NetSpeedMonitor.formatSpeed(speed));
    }
}
