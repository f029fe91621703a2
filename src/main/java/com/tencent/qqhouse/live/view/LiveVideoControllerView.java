/*
 * Overlay of video playback controls: a top bar, a centre play button and a bottom bar, plus time
 * and volume toasts added into this layout. It mostly forwards state and listeners to those child
 * bars. It keeps whether the controls are shown in controlsVisible, which only the fade animation
 * callbacks change. Showing fades the controls in and arms a delayed message 101 that fades them
 * out again; toggling picks one or the other. Screen state and play state together choose the play
 * icon, so either setter redraws it.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.WeakHandler;

public class LiveVideoControllerView extends FrameLayout {
    private Context context;
    // 1001: portrait layout, 1002: full-screen layout
    private int screenState = 1001;
    /**
     * Passed on to the bottom bar; initView pushes this starting value.
     */
    private boolean livingMode = false;
    /**
     * Play state code: 2001 shows the play icon, 2002 pause, 2003 stop. initView overwrites this
     * default with 2002.
     */
    private int ibtnLivePlayState = 2001;
    /**
     * Set true when the fade-in starts and false when the fade-out ends, so it still reads true
     * while a fade-out is running.
     */
    private boolean controlsVisible = false;
    private RelativeLayout controllerLayout;
    private LiveVideoTopControlBar topControlBar;
    private ImageButton ibtnLivePlay;
    private LiveVideoBottomControlBar bottomControlBar;
    private PlaybackTimeToast timeToast;
    private VolumeToast volumeToast;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    // message 101 hides the controller
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    hideControls();
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including codes other than 101, which
            // are ignored.
            return true;
        }
    });

    public LiveVideoControllerView(Context context) {
        this(context, null);
    }

    public LiveVideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveVideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflates with this view as root and attaches the result, so the findViewById calls below
        // search the inflated tree.
        mInflater.inflate(R.layout.view_live_video_controller, this, true);

        // The whole view starts hidden; this class changes only its child controls' visibility
        // after this.
        setVisibility(View.GONE);

        controllerLayout = (RelativeLayout) findViewById(R.id.rlt_controller);

        topControlBar = (LiveVideoTopControlBar) findViewById(R.id.live_video_top_control_bar);
        ibtnLivePlay = (ImageButton) findViewById(R.id.ibtn_live_controller);
        bottomControlBar = (LiveVideoBottomControlBar) findViewById(R.id.live_video_bottom_control_bar);

        // Both toasts add their own layouts to this view when constructed, so they sit above the
        // inflated controller layout.
        timeToast = new PlaybackTimeToast(context, this);
        volumeToast = new VolumeToast(context, this);

        // Pushes the starting state into the children: controls hidden to match controlsVisible
        // being false, portrait layout, pause icon, unmuted icons and the living mode.
        hideControlViews();
        setViewScreenState(screenState);
        setIBtnLivePlayState(2002);
        setMuteState(false);
        setLivingMode(livingMode);

        // Fade-out over 500 ms. Fill-after keeps the layout at alpha 0 after it ends, and the end
        // callback then sets the bars and button to GONE and clears the flag.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideControlViews();
                controlsVisible = false;
            }
        });

        // Fade-in over 300 ms. The child views become visible at its start, not its end, so they
        // fade in instead of appearing after the animation.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showControlViews();
                controlsVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    public void setLivingMode(boolean livingMode) {
        this.livingMode = livingMode;
        bottomControlBar.setLivingMode(livingMode);
    }

    public void setIBtnLivePlayState(int ibtnLivePlayState) {
        this.ibtnLivePlayState = ibtnLivePlayState;
        updatePlayIcon();
    }

    /**
     * Picks the icon from both play state and screen state. In full screen (1002), play and pause
     * use the large variants; stop always uses the same icon. Any other play code leaves the
     * current image.
     */
    private void updatePlayIcon() {
        switch (ibtnLivePlayState) {
            case 2001:
                if (screenState == 1002) {
                    ibtnLivePlay.setImageResource(R.drawable.btn_video_play_big_sel);
                } else {
                    ibtnLivePlay.setImageResource(R.drawable.btn_video_play);
                }
                break;
            case 2002:
                if (screenState == 1002) {
                    ibtnLivePlay.setImageResource(R.drawable.btn_video_pause_big_sel);
                } else {
                    ibtnLivePlay.setImageResource(R.drawable.btn_video_pause);
                }
                break;
            case 2003:
                ibtnLivePlay.setImageResource(R.drawable.btn_video_stop);
                break;
        }
    }

    /**
     * 1001 applies the portrait layout and shows the bottom bar's controls; 1002 applies the
     * full-screen layout and hides them. Either way the play icon is redrawn for the new size.
     * Other values are stored without touching the bars, and updatePlayIcon then treats them as
     * not full screen.
     */
    public void setViewScreenState(int screenState) {
        this.screenState = screenState;
        switch (screenState) {
            case 1001:
                topControlBar.setPortraitLayout();
                bottomControlBar.showControls();
                updatePlayIcon();
                break;
            case 1002:
                topControlBar.setFullScreenLayout();
                bottomControlBar.hideControls();
                updatePlayIcon();
                break;
        }
    }

    public void setTitle(String title) {
        topControlBar.setTitle(title);
    }

    public void setLoadingInfo(String nowTime, String totalTime) {
        bottomControlBar.setTimes(nowTime, totalTime);
    }

    public void setPlaybackProgress(long progress, long second) {
        bottomControlBar.setProgress(progress, second);
    }

    /**
     * Mirrored into both bars because each has its own mute button.
     */
    public void setMuteState(boolean mute) {
        bottomControlBar.setIBtnMuteState(mute);
        topControlBar.setIBtnMuteState(mute);
    }

    /**
     * Null listeners are ignored here and in the setters below, so passing null never clears a
     * listener already set.
     */
    public void setBackClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            topControlBar.setBackClickListener(onClickListener);
        }
    }

    /**
     * One listener serves the mute buttons in both bars.
     */
    public void setIBtnMuteClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            topControlBar.setIBtnMuteClickListener(onClickListener);
            bottomControlBar.setIBtnMuteClickListerner(onClickListener);
        }
    }

    public void setIBtnFullScreenClickListerner(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            bottomControlBar.setIBtnFullScreenClickListerner(onClickListener);
        }
    }

    public void setSeekProgressChangedListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        if (onSeekBarChangeListener != null) {
            bottomControlBar.setSeekProgressChangedListener(onSeekBarChangeListener);
        }
    }

    public void setIBtnLivePlayListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            ibtnLivePlay.setOnClickListener(onClickListener);
        }
    }

    /**
     * Registers on this whole view, so touches anywhere on the overlay reach the listener unless a
     * child consumes them.
     */
    public void setOnTouchEventListener(View.OnTouchListener onTouchListener) {
        if (onTouchListener != null) {
            setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Forwards to the time toast, which shows itself and measures the delta from the first
     * position since it was last hidden.
     */
    public void showPlaybackTime(long delt, long time) {
        timeToast.updateProgress(delt, time);
    }

    public void setTimeToastVisible(boolean visible) {
        if (visible) {
            timeToast.hide();
        } else {
            timeToast.show();
        }
    }

    /**
     * Shows the volume toast at this level; it stays up until its show or hide message runs.
     */
    public void setVolumeLevel(int level) {
        volumeToast.setVolume(level);
    }

    public void setVolumeToastVisible(boolean visible) {
        if (visible) {
            volumeToast.hide();
        } else {
            volumeToast.show();
        }
    }

    /**
     * Acts only while the flag is set. It cancels a pending auto-hide and restarts the fade-out
     * from the current frame.
     */
    private void hideControls() {
        if (controlsVisible) {
            handler.removeMessages(101);
            controllerLayout.clearAnimation();
            controllerLayout.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Fades in only when hidden, but always restarts the timer, so repeated calls while visible
     * push the auto-hide back by timeout ms each time.
     */
    public void showControls(int timeout) {
        if (!controlsVisible) {
            controllerLayout.clearAnimation();
            controllerLayout.startAnimation(fadeInAnimation);
        }
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, timeout);
    }

    /**
     * A hidden overlay is shown for 3000 ms before auto-hiding; a visible one fades out at once.
     */
    public void toggleControls() {
        if (!controlsVisible) {
            showControls(3000);
        } else {
            hideControls();
        }
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    private void showControlViews() {
        topControlBar.setVisibility(View.VISIBLE);
        bottomControlBar.setVisibility(View.VISIBLE);
        ibtnLivePlay.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bars take no layout space.
     */
    private void hideControlViews() {
        topControlBar.setVisibility(View.GONE);
        bottomControlBar.setVisibility(View.GONE);
        ibtnLivePlay.setVisibility(View.GONE);
    }
}
