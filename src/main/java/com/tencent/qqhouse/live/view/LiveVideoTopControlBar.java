/*
 * Top strip of the video controls with a back button, a title and a mute button. The controller
 * switches it between two layouts. The portrait layout hides the mute button and caps the title at
 * 15 ems; the full-screen layout shows the mute button and allows 100 ems. Listener setters ignore
 * null and leave any earlier listener in place.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.qqhouse.R;

public class LiveVideoTopControlBar extends FrameLayout {
    private Context context;
    protected ImageButton backButton;
    protected TextView titleText;
    protected ImageButton muteButton;

    public LiveVideoTopControlBar(Context context) {
        this(context, null);
    }

    public LiveVideoTopControlBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveVideoTopControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_live_video_top_controller, this, true);
        backButton = (ImageButton) findViewById(R.id.ibtn_video_back);
        titleText = (TextView) findViewById(R.id.txt_video_title_name);
        muteButton = (ImageButton) findViewById(R.id.ibtn_video_mute_icon);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setBackClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            backButton.setOnClickListener(onClickListener);
        }

    }

    public void setIBtnMuteClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            muteButton.setOnClickListener(onClickListener);
        }

    }

    /**
     * Only swaps the icon; the click listener set on the button decides what muting does.
     */
    public void setIBtnMuteState(boolean mute) {
        if (mute) {
            muteButton.setImageResource(R.drawable.btn_mute_mute);
        } else {
            muteButton.setImageResource(R.drawable.btn_mute_open);
        }
    }

    /**
     * maxEms limits the title width in ems of its text size, so the larger cap lets more of the
     * title show before the width limit applies.
     */
    public void setFullScreenLayout() {
        muteButton.setVisibility(View.VISIBLE);
        titleText.setMaxEms(100);
    }

    public void setPortraitLayout() {
        muteButton.setVisibility(View.GONE);
        titleText.setMaxEms(15);
    }
}
