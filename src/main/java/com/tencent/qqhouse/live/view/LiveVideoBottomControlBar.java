/*
 * Builds the bottom control bar under the video: current-time label, seek bar, end-time label,
 * mute button and full-screen button. Callers push time strings and progress values in, and pass
 * listeners through to the buttons and seek bar; null listeners are ignored. setLivingMode hides
 * the progress row for live streams, and hide/showControls toggle the two buttons.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqhouse.R;

/**
 * 视频底部控制栏(包含进度条，播放时间，静音按钮，全屏按钮)
 */
public class LiveVideoBottomControlBar extends FrameLayout{

    private TextView currentTimeText;
    private SeekBar progressBar;
    private TextView endTimeText;
    private ImageButton muteButton;
    private ImageButton fullScreenButton;
    private Context context;

    /**
     * Caches the last end-time text; starting at "" means the first non-empty end time always
     * triggers a width update.
     */
    private String endTime = "";

    public LiveVideoBottomControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public LiveVideoBottomControlBar(Context context) {
        this(context, null);
    }

    public LiveVideoBottomControlBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_live_video_bottom_controller, this, true);
        currentTimeText = (TextView) findViewById(R.id.txt_controller_current_time);
        progressBar = (SeekBar) findViewById(R.id.sbr_controller_progress);
        // Progress is in thousandths of the total, e.g. 250 fills a quarter of the bar.
        progressBar.setMax(1000);
        endTimeText = (TextView) findViewById(R.id.txt_controller_end_time);
        muteButton = (ImageButton) findViewById(R.id.ibtn_controller_mute);
        fullScreenButton = (ImageButton) findViewById(R.id.ibtn_controller_fullscreen);
    }

    public void setTimes(String currentTime, String endTime) {
        // Both strings must be non-empty; otherwise neither label is updated.
        if (!TextUtils.isEmpty(currentTime) && !TextUtils.isEmpty(endTime)) {
            currentTimeText.setText(currentTime);
            // The labels are re-measured only when the end-time text changes, not on every tick of
            // the current time.
            if (!endTime.equals(this.endTime)) {
                this.endTime = endTime;
                endTimeText.setText(endTime);
                // 重新自适应
                int textWidth = (int) Math.ceil(endTimeText.getPaint().measureText(endTime));
                ViewGroup.LayoutParams params = endTimeText.getLayoutParams();
                params.width = textWidth;
                endTimeText.setLayoutParams(params);
                ViewGroup.LayoutParams paramsStart = currentTimeText.getLayoutParams();
                paramsStart.width = textWidth;
                currentTimeText.setLayoutParams(paramsStart);
            }
        }

    }

    public void setIBtnMuteClickListerner(OnClickListener listener) {
        if (listener != null) {
            muteButton.setOnClickListener(listener);
        }
    }

    public void setIBtnFullScreenClickListerner(OnClickListener listener) {
        if (listener != null) {
            fullScreenButton.setOnClickListener(listener);
        }
    }

    public void hideControls() {
        muteButton.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.GONE);
    }

    public void showControls() {
        muteButton.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.VISIBLE);
    }

    public void setLivingMode(boolean livingMode) {
        if (livingMode) {
            // The seek bar is INVISIBLE and keeps its space, while the time labels are GONE and
            // take none.
            progressBar.setVisibility(View.INVISIBLE);
            currentTimeText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            currentTimeText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
        }
    }

    public void setSeekProgressChangedListener(SeekBar.OnSeekBarChangeListener listener) {
        if (listener != null) {
            progressBar.setOnSeekBarChangeListener(listener);
        }
    }

    public void setProgress(long progress,long secondaryProgress) {
        // Both values are cast to int and should be in the 0–1000 scale set in initViews.
        progressBar.setProgress((int) progress);
        progressBar.setSecondaryProgress((int) secondaryProgress);
    }

    public void setIBtnMuteState(boolean isMuteState) {
        muteButton.setImageResource(isMuteState ? R.drawable.btn_mute_mute : R.drawable.btn_mute_open);
    }
}
