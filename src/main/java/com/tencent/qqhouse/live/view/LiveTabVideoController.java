/*
 * Drives the playback controls of a video player: play, pause and float buttons, two seek bars,
 * time labels, the lock button and an external title bar. Every constructor calls initView after
 * super, and later methods use the views it looks up without null checks. setPlayingState records
 * a view-state code and a visibility flag, then calls animateControls and updateState only for the
 * parts that changed. The state hooks onDetailState, onLandscapeState and onPortraitState switch
 * views on and off using the locked, fullscreenOnly and lockHidden flags. setViewConfig sets
 * fullscreenOnly, so it must run before setControlListeners for the fullscreen button to get the
 * matching listener.
 */
package com.tencent.qqhouse.live.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.R;

import java.util.ArrayList;
import java.util.List;

public class LiveTabVideoController extends BaseVideoControllerView {
    private RelativeLayout coverLayout = null;
    ImageButton floatPlayButton;
    private ImageButton thumbButton;
    ImageButton floatRecoveryButton;
    RelativeLayout mainLayout;
    ImageView maskView;
    private LinearLayout floatLayout;
    //暂停按钮
    ImageButton pauseButton;
    FrameLayout liveLayout;
    ImageButton fullscreenButton;
    //锁屏按钮
    private ImageView lockScreenButton = null;
    private TextView currentTimeView;
    private TextView endTimeView;
    //进度条
    private SeekBar progressBar;
    /**
     * Thin progress bar shown while the full overlay is hidden (detail state, or portrait without
     * priority), unless locked is set.
     */
    private SeekBar immerseProgressBar = null;
    private LinearLayout controlBar;
    private TimerToast timerToast;
    private VolumeToast volumeToast;

    /**
     * Scratch reference, reassigned to the paint of whichever time label setTitleText is
     * measuring.
     */
    private TextPaint textPaint;
    private boolean thumbEnabled = false;
    private boolean lockHidden = false;
    /**
     * Set from viewConfig.fullscreenOnly; it selects the big play/pause icons, routes fullscreen
     * and title-bar back clicks, and is the value isPanelShowing returns.
     */
    private boolean fullscreenOnly = false;
    private boolean innerGestureEnabled = true;

    private int touchSlop;

    private boolean autoHideFlag = false;

    /**
     * hintShown and hintPending together block checkAutoHide from setting hintPending a second
     * time.
     */
    private boolean hintShown = false;
    private boolean hintPending = false;

    List<BroadCast> videoList = new ArrayList<>();

    /**
     * Last end-time text applied; the "-1" start value makes any other first end string count as a
     * change.
     */
    String currentTitle = "-1";
    //宽度是否做过调整
    boolean widthAdjusted = false;

    @Override
    public void setProgress(int secondsPlayed, int secondsTotal) {

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

        }
    };
    View.OnClickListener shareClickListener = null;

    public LiveTabVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public LiveTabVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    /**
     * Stores the title bar before initView; setControlListeners calls titleBar without a null
     * check, so wiring needs a bar to be present.
     */
    public LiveTabVideoController(Context context, VideoBaseTitleBar titleBar_) {
        super(context);

        titleBar = titleBar_;

        initView(context);
    }

    /**
     * Chooses icons by state code: 7001 play, 7002 pause, 7003 stop. The pause button gets the big
     * variant when fullscreenOnly is set or viewState is 3002, while the float button always gets
     * the thumbnail variant. Any other code leaves both icons unchanged.
     */
    @Override
    public void setPlayButton(int state) {

        switch (state) {
            case 7001:
                if (fullscreenOnly || viewState == 3002) {
                    pauseButton.setImageResource(R.drawable.btn_video_play_big_sel);
                } else {
                    pauseButton.setImageResource(R.drawable.btn_video_play);
                }
                floatPlayButton.setImageResource(R.drawable.video_thumbnail_btn_play_nor);
                break;
            case 7002:
                if (fullscreenOnly || viewState == 3002) {
                    pauseButton.setImageResource(R.drawable.btn_video_pause_big_sel);
                } else {
                    pauseButton.setImageResource(R.drawable.btn_video_pause);
                }
                floatPlayButton.setImageResource(R.drawable.video_thumbnail_btn_pause_nor);
                break;
            case 7003:
                pauseButton.setImageResource(R.drawable.btn_video_stop);
                floatPlayButton.setImageResource(R.drawable.video_thumbnail_btn_stop_nor);
                break;
            default:

                break;

        }
    }

    @Override
    public void setTitleText(String currentString, String endString) {
        // A new end string resets widthAdjusted, so the block at the end resizes both labels to
        // fit it.
        if (endString != null && !endString.equals(currentTitle)) {
            currentTitle = endString;
            widthAdjusted = false;
            endTimeView.setText(endString);
        }

        // When both strings have the same length, the current text can still measure wider than
        // the label's last measured width, because digit glyphs differ in width. In that case the
        // label is widened to the rounded-up text width, and it is never shrunk here.
        if (currentString != null && endString != null && endString.length() == currentString.length()) {
            textPaint = currentTimeView.getPaint();
            int currentTimeWidth = (int) Math.ceil(textPaint.measureText(currentString));
            if (currentTimeView.getMeasuredWidth() < currentTimeWidth) {
                ViewGroup.LayoutParams lp = currentTimeView.getLayoutParams();
                lp.width = currentTimeWidth;
                currentTimeView.setLayoutParams(lp);
            }
        }
        currentTimeView.setText(currentString);

        // Runs once for each end string. If "45:00" measures 39.2 px, the ceiling is 40 and both
        // labels get width 40. Later ticks then keep the bar between the two labels from shifting.
        if (!widthAdjusted) {
            if (endString != null) {
                textPaint = endTimeView.getPaint();
                int timeTextWidth = (int) Math.ceil(textPaint.measureText(endString));
                ViewGroup.LayoutParams lp = endTimeView.getLayoutParams();
                lp.width = timeTextWidth;
                endTimeView.setLayoutParams(lp);

                lp = currentTimeView.getLayoutParams();
                lp.width = timeTextWidth;
                currentTimeView.setLayoutParams(lp);
                widthAdjusted = true;
            }
        }
    }

    /**
     * Both bars get the same values, cast to int. initView set their max to 1000, so SeekBar
     * clamps anything above that.
     */
    @Override
    public void setDurationProgress(long currnet, long total) {
        progressBar.setProgress((int) currnet);
        immerseProgressBar.setProgress((int) currnet);
        progressBar.setSecondaryProgress((int) total);
        immerseProgressBar.setSecondaryProgress((int) total);
    }

    /**
     * Stores the live flag in the base field locked. The state hooks and checkAutoHide read it to
     * keep the thin bar hidden, drop the control bar in landscape, and gate the hint. Live mode
     * also hides the progress bar and both time labels.
     */
    public void setLive(boolean live) {
        this.locked = live;
        if (locked) {
            progressBar.setVisibility(View.INVISIBLE);
            currentTimeView.setVisibility(View.GONE);
            endTimeView.setVisibility(View.GONE);
            liveLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            currentTimeView.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
            liveLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.live_video_controller_layout;
    }

    @Override
    protected void initView(Context context) {
        // The base setup runs first; every lookup below reads from the layout that getResourceId
        // names.
        super.initView(context);
        setFocusable(true);

        this.context = context;

        controllerLayout = (RelativeLayout) findViewById(R.id.animation_layout);

        floatPlayButton = (ImageButton) findViewById(R.id.controller_float_play);
        thumbButton = (ImageButton) findViewById(R.id.controller_thumb);
        floatRecoveryButton = (ImageButton) findViewById(R.id.controller_float_recovery);
        mainLayout = (RelativeLayout) findViewById(R.id.controller_main);

        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
        }

        maskView = (ImageView) findViewById(R.id.controller_mask);

        floatLayout = (LinearLayout) findViewById(R.id.video_controller_float);
        pauseButton = (ImageButton) findViewById(R.id.controller_pause);
        progressBar = (SeekBar) findViewById(R.id.controller_progress);
        // Progress is kept on a 0..1000 scale, and setDurationProgress writes raw values into it.
        progressBar.setMax(1000);

        coverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
        fullscreenButton = (ImageButton) findViewById(R.id.controller_fullscreen);
        endTimeView = (TextView) findViewById(R.id.controller_end_time);

        currentTimeView = (TextView) findViewById(R.id.controller_current_time);
        liveLayout = (FrameLayout) findViewById(R.id.controller_live);
        lockScreenButton = (ImageButton) findViewById(R.id.lock_screen_btn);
        immerseProgressBar = (SeekBar) findViewById(R.id.controller_progress_immerse);
        immerseProgressBar.setMax(1000);
        overlayLayout = (RelativeLayout) findViewById(R.id.video_controller_main);
        if (overlayLayout != null) {
            // The overlay starts hidden; the state hooks decide when to show it.
            overlayLayout.setVisibility(View.INVISIBLE);
        }
        controlBar = (LinearLayout) findViewById(R.id.controller_bar);
        timerToast = new TimerToast(this.context, this);
        volumeToast = new VolumeToast(this.context, this);

        // Touch slop is scaled for screen density and read from the application context once;
        // getTouchSlop returns the stored value.
        touchSlop = ViewConfiguration.get(QQHouseApplication.getInstance()).getScaledTouchSlop();
    }

    /**
     * After the base cancel, hides the whole controller, its overlay, the thin bar and the mask.
     * It also clears widthAdjusted and puts both time labels back to wrap_content, so the next
     * setTitleText measures again from scratch.
     */
    @Override
    public void cancelHide() {
        super.cancelHide();
        setVisibility(View.INVISIBLE);
        overlayLayout.setVisibility(View.INVISIBLE);
        immerseProgressBar.setVisibility(View.INVISIBLE);

        maskView.setVisibility(View.GONE);

        widthAdjusted = false;
        resetTimeLayout();
    }

    public void resetTimeLayout() {
        // Edits the existing LayoutParams objects of both labels in place.
        ViewGroup.LayoutParams lp1 = currentTimeView.getLayoutParams();
        ViewGroup.LayoutParams lp2 = endTimeView.getLayoutParams();

        lp1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        lp2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setControlListeners(OnClickListener playClickListener, OnClickListener thumbClickListener,
                                    OnClickListener fullscreenClickListener,
                                    OnClickListener lockClickListener,
                                    SeekBar.OnSeekBarChangeListener onProgressChangeListener,
                                    SeekBar.OnSeekBarChangeListener onSecondaryProgressChangeListener,
                                    final OnClickListener fullscreenOnlyClickListener, OnTouchListener touchListener,
                                    final OnClickListener backClickListener, OnClickListener repeatClickListener) {
        // Both seek bars share one progress listener, so a drag on either one reports the same
        // way.
        immerseProgressBar.setOnSeekBarChangeListener(onProgressChangeListener);
        progressBar.setOnSeekBarChangeListener(onProgressChangeListener);


        floatPlayButton.setOnClickListener(playClickListener);
        pauseButton.setOnClickListener(playClickListener);

        thumbButton.setOnClickListener(thumbClickListener);

        // Reads orientation and fullscreenOnly at click time. In portrait, or when fullscreenOnly
        // is set, the click goes to fullscreenOnlyClickListener; in landscape without
        // fullscreenOnly it goes to backClickListener.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean priority = ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
                if (fullscreenOnly || !priority) {
                    fullscreenOnlyClickListener.onClick(v);
                } else {
                    backClickListener.onClick(v);
                }
            }
        };

        titleBar.setLeftClickListener(listener);

        // The choice is made once, at wiring time, so a later change to fullscreenOnly does not
        // rewire this button.
        if (fullscreenOnly) {
            fullscreenButton.setOnClickListener(fullscreenOnlyClickListener);
        } else {
            fullscreenButton.setOnClickListener(fullscreenClickListener);
        }

        floatRecoveryButton.setOnClickListener(thumbClickListener);
        lockScreenButton.setOnClickListener(lockClickListener);

        setOnTouchListener(touchListener);
    }

    @Override
    public void onControllerShow() {

    }


    @Override
    public int getVideoListSize() {
        // Returns 0 instead of failing when the list is null.
        return videoList != null ? videoList.size() : 0;
    }

    @Override
    public void onControllerHide() {

    }

    @Override
    public void onPlayerReset() {

    }

    /**
     * Ignores priority. It hides the main controls and runs hideIconTask at once, shows the thin
     * bar unless locked, and hides the overlay and cover. The float layout is hidden only while
     * the player reports window mode 3022.
     */
    @Override
    protected void onDetailState(boolean priority) {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.INVISIBLE);
        }

        hideIconTask.run();

        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }

        if (playerController.getWindowMode() == 3022 && floatLayout != null) {
            floatLayout.setVisibility(View.INVISIBLE);
        }

        if (!locked) {
            immerseProgressBar.setVisibility(View.VISIBLE);
        }
        overlayLayout.setVisibility(View.INVISIBLE);

        if (coverLayout != null) {
            coverLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLandscapeState(boolean priority) {
        if (immerseProgressBar != null) {
            immerseProgressBar.setVisibility(View.INVISIBLE);
        }

        // The title is hidden unless the player state is 0 or 1.
        if (playerController.getState() != 1 && playerController.getState() != 0) {
            titleBar.hideTitle();
        }

        // The fullscreen button is always gone in landscape, whatever priority is.
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(View.GONE);
        }

        if (locked) {
            controlBar.setVisibility(View.GONE);
        }

        // With priority, the overlay and main controls are shown and the float and thumb buttons
        // are hidden. The lock button is shown unless lockHidden is set. Without priority, the
        // overlay and the lock button are hidden.
        if (priority) {
            if (floatLayout != null) {
                floatLayout.setVisibility(View.GONE);
            }

            if (thumbButton != null) {
                thumbButton.setVisibility(View.GONE);
            }

            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.VISIBLE);
            }

            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }

            if (lockScreenButton != null && !lockHidden) {
                lockScreenButton.setVisibility(View.VISIBLE);
            }

            clearPendingShow();

            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
        } else {
            overlayLayout.setVisibility(View.INVISIBLE);
            lockScreenButton.setVisibility(View.GONE);
            clearPendingHide();

            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
        }

        checkAutoHide(priority);

        if (coverLayout != null) {
            coverLayout.setVisibility(View.GONE);
        }

        updateFloatVisibility();

        // && binds tighter than ||, so this reads (playing && autoHide) || priority. Icons are
        // hidden at once only when the player is not paused.
        if (!playerController.isPaused() && (playing && autoHide || priority)) {
            hideIconTask.run();
        }
        updateTitleBar(priority);
    }

    /**
     * The lock button is always gone in portrait, and the main layout is shown regardless of
     * priority.
     */
    @Override
    protected void onPortraitState(boolean priority) {
        if (lockScreenButton != null) {
            lockScreenButton.setVisibility(View.GONE);
        }

        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
        }

        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(View.GONE);
        }

        // With priority, the control bar is shown. The fullscreen button is shown only when
        // viewConfig exists and hideFullscreenButton is false, and the thumb button only when
        // thumbEnabled is true.
        if (priority) {
            controlBar.setVisibility(View.VISIBLE);
            if (fullscreenButton != null && viewConfig != null && !viewConfig.hideFullscreenButton) {
                fullscreenButton.setVisibility(View.VISIBLE);
                fullscreenButton.setImageResource(R.drawable.btn_video_full_screen);
            }

            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.VISIBLE);
            }

            if (immerseProgressBar != null) {
                immerseProgressBar.setVisibility(View.INVISIBLE);
            }

            if (floatLayout != null) {
                floatLayout.setVisibility(View.INVISIBLE);
            }

            if (thumbEnabled && thumbButton != null) {
                thumbButton.setVisibility(View.VISIBLE);
            }

            clearPendingShow();

            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
        } else {
            // Without priority, the thin bar replaces the overlay unless locked is set.
            if (!locked) {
                immerseProgressBar.setVisibility(View.VISIBLE);
            }
            overlayLayout.setVisibility(View.INVISIBLE);
            clearPendingHide();

            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
        }

        checkAutoHide(priority);
        updateFloatVisibility();
        updateTitleBar(priority);
    }

    /**
     * True only when isPlayerLocked is false and viewState is 3002; updateFloatVisibility uses it
     * to hide the mute button.
     */
    private boolean isVolumeZero() {
        return !isPlayerLocked() && viewState == 3002;
    }

    private void clearPendingHide() {
    }

    private void clearPendingShow() {
    }

    private void updateFloatVisibility() {
        // Acts only while reversed is true. reversed comes from the priority passed to
        // setPlayingState or the value given to setShowing; otherwise the mute button keeps its
        // visibility.
        if (reversed) {
            if (isVolumeZero()) {
                muteButton.setVisibility(View.GONE);
            } else {
                muteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkAutoHide(boolean priority) {
        // Sets hintPending only without priority, in locked mode, with autoHideFlag on, while
        // playing, and only when no hint is shown or pending. Nothing in this class clears it, so
        // it is set at most once.
        if (!priority && locked && autoHideFlag && !hintShown && !hintPending && playerController.isPlaying()) {
            hintPending = true;
        }
    }

    @Override
    public void checkAutoHideUnused() {
    }

    @Override
    public void setPlayingState(int viewState, boolean priority) {
        // XOR of the old and new codes is nonzero only when they differ. For example, 3001 to 3002
        // gives a nonzero value and calls updateState, while 3002 to 3002 gives 0 and skips it.
        visibilityMode = this.viewState ^ viewState;
        this.viewState = viewState;

        // XOR of the old reversed flag and the new priority is true only on a flip. For example,
        // false to true animates with priority true, and true to true does nothing. Both fields
        // are written before the calls so the callees see the new values.
        fadeEnabled = reversed ^ priority;
        this.reversed = priority;
        if (fadeEnabled) {
            animateControls(priority);
        }
        if (visibilityMode != 0) {
            updateState(priority);
        }
    }

    @Override
    public void setLockScreenBtnState(boolean isLock) {
        if (isLock) {
            // Uses Resources.getDrawable(int) to swap between the lock and unlock selectors.
            lockScreenButton.setImageDrawable(context.getResources().getDrawable(R.drawable.video_orientation_lock_selector));
        } else {
            lockScreenButton.setImageDrawable(context.getResources().getDrawable(R.drawable.video_orientation_unlock_selector));
        }
    }

    // 静音时记下原音量，取消静音时恢复原音量或默认音量
    @Override
    public void onMuteChanged(boolean mute, int source, int volume) {
        // Does nothing without an audio manager. Sources 2 and 3 set the music stream directly. On
        // unmute with no saved volume (-1 or 0), only source 2 falls back to 30% of max: a max of
        // 15 gives round(4.5) = 5. Source 3 then leaves the volume unchanged.
        if (audioManager != null) {
            if (source == 2 || source == 3) {
                if (mute) {
                    this.savedVolume = volume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    if (this.savedVolume != -1 && this.savedVolume != 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0);
                    } else if (source == 2) {
                        int round = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3F);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, round, 0);
                    }
                }
            }
            // Source 1 reporting volume 0 clears the saved level, so the next unmute takes the
            // fallback path.
            if (source == 1 && volume == 0) {
                this.savedVolume = 0;
            }
            // The icon refresh is posted to the UI thread after 100 ms for every source.
            QQHouseApplication.getInstance().runOnUIThreadDelay(new Runnable() {
                @Override
                public void run() {
                    LiveTabVideoController.this.refreshMuteIcon();
                }
            }, 100L);
        }
    }

    @Override
    public void setGlobalMuteIcon(ImageView view) {
        super.setGlobalMuteIcon(view);
    }

    public TimerToast getTimerToast() {
        return timerToast;
    }

    public VolumeToast getVolumeToast() {
        return volumeToast;
    }

    public int getTouchSlop() {
        return touchSlop;
    }

    @Override
    public void setOnShareClick(OnClickListener onShareClick) {
        this.shareClickListener = onShareClick;
    }

    @Override
    public boolean isPanelShowing() {
        return fullscreenOnly;
    }

    @Override
    public boolean getInnerGestureEnable() {
        return innerGestureEnabled;
    }

    @Override
    public void showIconDelayed(boolean delayed) {
        super.showIconDelayed(delayed);
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void setMuteClickCallBack(OnClickListener callback) {
        super.setMuteClickCallBack(callback);
    }

    @Override
    public boolean isMuted() {
        return super.isMuted();
    }

    @Override
    public void setViewConfig(ViewConfig config) {
        super.setViewConfig(config);
        viewConfig = config;
        // A null config is replaced by a new ViewConfig, so the fields below take its default
        // values.
        if (viewConfig == null) {
            viewConfig = new ViewConfig();
        }
        // The lock icon and live mode are applied at once, while fullscreenOnly and lockHidden are
        // only stored for later hooks and wiring.
        setLockScreenBtnState(viewConfig.lockScreen);
        setLive(viewConfig.live);
        if (viewConfig.hideFullscreenButton) {
        }
        fullscreenOnly = viewConfig.fullscreenOnly;
        lockHidden = viewConfig.hideLockButton;
    }

    private void updateTitleBar(boolean priority) {
        // Returns early without a config or a title bar.
        if (viewConfig == null || titleBar == null) {
            return;
        }
        // For code 3001 the bar follows showTitleBar and priority shows the title. For 3002 the
        // bar is always visible and priority shows the fullscreen title. Any other code hides the
        // bar.
        if (viewState == 3001) {
            if (viewConfig.showTitleBar) {
                titleBar.setVisibility(View.VISIBLE);
                if (priority) {
                    titleBar.showTitle();
                } else {
                    titleBar.hideTitle();
                }
            } else {
                titleBar.setVisibility(View.GONE);
            }
        } else if (viewState == 3002) {
            titleBar.setVisibility(View.VISIBLE);
            if (!priority) {
                titleBar.hideTitle();
            } else {
                titleBar.showFullscreenTitle();
            }
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setShowing(boolean locked) {
        super.setShowing(locked);
        // Copies the flag into reversed, so a following setPlayingState with the same priority
        // sees no flip and skips animateControls.
        reversed = locked;
    }
}
