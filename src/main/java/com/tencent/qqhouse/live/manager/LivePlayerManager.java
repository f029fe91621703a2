/*
 * Builds a live video player and drives it. The player view hosts a controller overlay and a
 * status cover, and the manager routes their clicks, seek-bar drags and touch gestures to a
 * LivePlayListener that owns actual playback. Progress is kept on a 0–1000 scale against the
 * duration, which onPlayerStarted reads from the listener; while the duration is zero, progress
 * refreshes do nothing. Message 201 on a handler reschedules itself to refresh the time text and
 * progress while the controls are visible and the listener reports playing. attachTo must run
 * before orientation changes, because switching mode resizes the player through its existing
 * layout params and casts the context to an Activity.
 */
package com.tencent.qqhouse.live.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.tencent.qqhouse.live.common.LivePageItem;
import com.tencent.qqhouse.live.listener.LivePlayListener;
import com.tencent.qqhouse.live.model.info.LiveLinkInfo;
import com.tencent.qqhouse.live.view.LiveStatusCoverView;
import com.tencent.qqhouse.live.view.LiveVideoControllerView;
import com.tencent.qqhouse.live.view.LiveVideoPlayerView;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * 直播播放器管理
 *
 */
public class LivePlayerManager {
    private Context context;

    private LiveVideoPlayerView playerView;
    private LiveVideoControllerView controllerView;
    private LiveStatusCoverView statusCoverView;

    private LiveLinkInfo liveInfo;
    private LivePlayListener playListener;

    /**
     * Minimum finger travel from ViewConfiguration before a move counts as a gesture. It is
     * compared against both the total travel since touch-down and the travel of a single move
     * event.
     */
    private int touchSlop;

    /**
     * The portrait size is captured once, at construction, and enterPortrait restores it: the
     * screen width and a fixed height from LivePageItem.
     */
    private int portraitWidth = DeviceInfoUtils.getScreenWidth();
    private int portraitHeight = LivePageItem.PLAYER_HEIGHT;

    // 1001: 竖屏小窗, 1002: 全屏
    private int screenState = 1001;
    /**
     * Reference width for horizontal seek gestures; a drag's pixel distance is divided by it to
     * get a fraction of the duration.
     */
    private int screenWidth = DeviceInfoUtils.getScreenWidth();
    /**
     * Set only by onPlayerStarted, and only when the listener reports a non-zero value. Zero
     * disables updateProgress and makes the seek gesture show an empty bar.
     */
    private long duration = 0;
    private String durationText = "00:00:00";

    /**
     * Last loading state pushed to the cover, so showLoading and hideLoading skip calls that would
     * not change it.
     */
    private boolean coverShown = false;
    private boolean muteState = false;

    /**
     * All views are built here. The context must be an Activity, because the orientation methods
     * cast it to reach the window.
     */
    public LivePlayerManager(Context context) {
        this.context = context;

        initViews();
    }

    public void setPlayListener(LivePlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * 初始化
     */
    private void initViews() {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        playerView = new LiveVideoPlayerView(context);
        controllerView = new LiveVideoControllerView(context);
        // The controller and the cover are added inside the player view, so attaching the player
        // view places all three together.
        playerView.addControllerView(controllerView);

        statusCoverView = new LiveStatusCoverView(context);
        playerView.addCoverView(statusCoverView);

        bindListeners();
    }

    private void bindListeners() {
        controllerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fullscreen, back asks the listener to leave fullscreen; in portrait it is
                // reported as a plain back.
                if (screenState == 1002) {
                    if (playListener != null) {
                        playListener.onExitFullScreen();
                    }
                } else {
                    if (playListener != null) {
                        playListener.onBack();
                    }
                }
            }
        });
        controllerView.setIBtnMuteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onMuteClick();
                }
            }
        });
        controllerView.setIBtnLivePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onLivePlayClick();
                }
            }
        });
        controllerView.setIBtnFullScreenClickListerner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onFullScreenClick();
                }
            }
        });
        // Seek-bar values run from 0 to 1000. Dragging only updates the time text, and the actual
        // seek happens on release.
        controllerView.setSeekProgressChangedListener(new SeekBar.OnSeekBarChangeListener() {
            private int seekProgress = 0;
            private long seekPosition = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shows the controls with a very long timeout during the drag so they do not hide
                // mid-drag; release restores the short 3000 timeout.
                showController(3600000);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playListener != null) {
                    // Seeks to the position computed in the last onProgressChanged. Buffer percent
                    // is scaled to the same 0–1000 range, so 40 becomes 400.
                    playListener.seekTo((int) seekPosition);

                    long bufferPercent = playListener.getBufferPercent();
                    setProgress(seekProgress, bufferPercent * 1000 / 100);

                    showController(3000);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playListener != null) {
                    seekProgress = progress;
                    // Maps the 0–1000 progress to a position: with a duration of 600000, progress
                    // 250 gives 150000.
                    seekPosition = duration * progress / 1000;

                    String timeline = CommonUtil.formatDuration(seekPosition);
                    setTimeText(timeline, durationText);
                }
            }
        });
        // Controller touch handling: a vertical drag adjusts volume, a horizontal drag seeks, and
        // a tap toggles the controls.
        controllerView.setOnTouchEventListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private float lastX;
            private float lastY;

            // 0: 无, 1: 调节音量, 2: 调节进度
            private int gestureMode = 0;

            // Starts from the listener's position at touch-down; each seek move adds to or
            // subtracts from it.
            private long seekPosition = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        lastX = event.getX();
                        lastY = event.getY();

                        seekPosition = playListener.getCurrentPosition();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The previous point is kept so per-event deltas can be measured alongside
                        // the total travel from touch-down.
                        float tempX = lastX;
                        float tempY = lastY;

                        lastX = event.getX();
                        lastY = event.getY();

                        float moveX = Math.abs(lastX - downX);
                        float moveY = Math.abs(lastY - downY);

                        // Moves are ignored until the finger leaves the slop box around the
                        // touch-down point on at least one axis.
                        if (moveX < touchSlop && moveY < touchSlop) {
                            break;
                        }

                        float deltaX = Math.abs(lastX - tempX);
                        float deltaY = Math.abs(lastY - tempY);

                        if (gestureMode == 0) {
                            // Volume mode is chosen when this event's vertical step is at least
                            // the total horizontal travel and exceeds the slop. Seek mode needs
                            // the total horizontal travel to exceed the vertical step and the
                            // horizontal step to exceed the slop, and also needs live info that is
                            // not text mode. Otherwise the mode stays 0 and the next move tries
                            // again.
                            if (deltaY >= moveX && deltaY > touchSlop) {
                                gestureMode = 1;
                            } else if (moveX > deltaY && deltaX > touchSlop) {
                                if (liveInfo != null && !liveInfo.isTextMode()) {
                                    gestureMode = 2;
                                }
                            }
                        }

                        if (gestureMode == 1) {
                            if (playerView.getHeight() != 0 && playListener != null) {
                                // Each move whose vertical step is more than 1% of the player
                                // height changes the volume by one adjustVolume call: moving down
                                // the screen passes true and moving up passes false. Smaller steps
                                // return false without a change. The level is then shown on a
                                // 0–100 scale.
                                float rate = deltaY / playerView.getHeight();
                                if (rate > 0.01) {
                                    if (lastY > tempY) {
                                        playListener.adjustVolume(true);
                                    } else if (lastY < tempY) {
                                        playListener.adjustVolume(false);
                                    }
                                } else {
                                    return false;
                                }

                                float level = playListener.getVolume();
                                controllerView.setTimeToastVisible(false);
                                controllerView.setVolumeLevel((int) (100 * level));
                                return true;
                            } else {
                                return false;
                            }
                        } else if (gestureMode == 2) {
                            if (playListener != null && screenWidth != 0) {
                                // The step is the fraction of screen width times 30% of the
                                // duration, tripled when the fraction exceeds 1%. Example: a width
                                // of 1080 and a step of 21.6 px give a rate of 0.02; with a
                                // duration of 600000 that is 3600, tripled to 10800, added when
                                // moving right and subtracted when moving left.
                                float rate = deltaX / screenWidth;
                                float duration1 = rate * duration * 0.3F;
                                if (rate > 0.01) {
                                    duration1 *= 3;
                                }

                                seekPosition = (long) ((tempX > lastX ? -duration1 : duration1) + seekPosition);

                                // Clamps the position to 0..duration so repeated drags cannot run
                                // past either end.
                                if (seekPosition < 0) {
                                    seekPosition = 0;
                                } else if (seekPosition > duration) {
                                    seekPosition = duration;
                                }

                                // Unlike the seek bar, the gesture seeks on every move event.
                                playListener.seekTo((int) seekPosition);

                                int bufferPercent = playListener.getBufferPercent();

                                // A zero duration would divide by zero in the progress
                                // calculation, so the bar is cleared instead.
                                if (duration == 0) {
                                    setProgress(0, 0);
                                } else {
                                    setProgress(1000 * seekPosition / duration, 1000 * bufferPercent / 100);
                                }

                                String timeline = CommonUtil.formatDuration(seekPosition);
                                setTimeText(timeline, durationText);

                                controllerView.setVolumeToastVisible(true);
                                controllerView.showPlaybackTime(seekPosition, duration);
                                return true;
                            } else {
                                return false;
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (gestureMode == 1) {
                            controllerView.setVolumeToastVisible(false);
                        } else if (gestureMode == 2) {
                            controllerView.setTimeToastVisible(false);
                        }

                        // Resets the mode so the next touch chooses a new gesture.
                        gestureMode = 0;

                        // Only a release within the slop of the touch-down counts as a tap. A tap
                        // toggles the controls and restarts the refresh chain at once.
                        if (Math.abs(lastX - downX) >= touchSlop || Math.abs(lastY - downY) >= touchSlop) {
                            break;
                        }

                        controllerView.toggleControls();
                        uiHandler.removeMessages(201);
                        uiHandler.sendEmptyMessage(201);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        statusCoverView.setIBtnVideoPlayClickedListerner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onVideoPlayClick();
                }
            }
        });
    }

    public IVideoViewBase getVideoView() {
        // Returns the video view embedded in the player view; setVideoVisibility casts this value
        // to a View.
        return playerView.getQQLiveVideoPlayerView();
    }

    public void setTimeText(String timeline, String duration) {
        controllerView.setLoadingInfo(timeline, duration);
    }

    private void applyTitle(String title) {
        controllerView.setTitle(title);
    }

    /**
     * Both values use the 0–1000 scale; callers here pass the buffered progress as the second
     * argument.
     */
    public void setProgress(long play, long max) {
        controllerView.setPlaybackProgress(play, max);
    }

    public void setMute(boolean mute) {
        controllerView.setMuteState(mute);
    }

    public void setLivePlayState(int playState) {
        controllerView.setIBtnLivePlayState(playState);
    }

    public void showCover(boolean show, String title) {
        statusCoverView.setStatus(show, title);
    }

    private void setCoverImage(String coverUrl) {
        statusCoverView.setCoverImage(coverUrl);
    }

    /**
     * Clears fullscreen, forces non-fullscreen, restores the size captured at construction and
     * tells the controller the new state.
     */
    private void enterPortrait() {
        screenState = 1001;

        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) context).getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.width = portraitWidth;
        params.height = portraitHeight;
        playerView.setLayoutParams(params);

        controllerView.setViewScreenState(screenState);
    }

    /**
     * Swaps the window flags, stretches the player to match its parent and brings it to the front
     * so it draws over its siblings.
     */
    private void enterFullScreen() {
        screenState = 1002;

        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ((Activity) context).getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);

        playerView.bringToFront();
        controllerView.setViewScreenState(screenState);
    }

    public void attachTo(ViewGroup container) {
        if (container == null) {
            return;
        }

        // Inserted at index 0, behind the container's existing children. The WRAP_CONTENT height
        // is replaced right away by enterPortrait.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(playerView, 0, params);

        enterPortrait();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            return;
        }

        // Any orientation other than portrait, including undefined, switches to fullscreen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            enterPortrait();
        } else {
            enterFullScreen();
        }
    }

    public void bindLiveInfo(LiveLinkInfo linkInfo) {
        liveInfo = linkInfo;
        // On the first bind the cover is shown exactly when the live is in text mode.
        showCover(linkInfo.isTextMode(), linkInfo.getType());
        setCoverImage(linkInfo.getIconUrl());
        applyTitle(linkInfo.getLinkUrl());
        setLivingMode(linkInfo.isTextMode());
    }

    public void refreshLiveInfo(LiveLinkInfo linkInfo) {
        liveInfo = linkInfo;
        // On refresh the cover is only set for text mode, so for video any cover already showing
        // is left as it is.
        if (linkInfo.isTextMode())
            showCover(linkInfo.isTextMode(), linkInfo.getType());
        setCoverImage(linkInfo.getIconUrl());
        applyTitle(linkInfo.getLinkUrl());
        setLivingMode(linkInfo.isTextMode());
    }

    public void showLoading(boolean mute) {
        // Pushes to the cover only when the cover is hidden or the mute flag differs from the last
        // call.
        if (!coverShown || muteState != mute) {
            coverShown = true;
            muteState = mute;
            statusCoverView.showLoading(mute);
        }
    }

    public void hideLoading() {
        if (coverShown) {
            coverShown = false;
            statusCoverView.reset();
        }
    }

    public void showPlayButton() {
        statusCoverView.showIdle();
    }

    /**
     * Returns true only when the press was consumed by leaving fullscreen, and that needs a
     * listener.
     */
    public boolean handleBackPressed() {
        if (screenState == 1002) {
            if (playListener != null) {
                playListener.onExitFullScreen();

                return true;
            }
        }
        return false;
    }

    public void setPlayerVisibility(int visibility) {
        playerView.setVisibility(visibility);
    }

    private void setLivingMode(boolean textLive) {
        controllerView.setLivingMode(textLive);
    }

    /**
     * Returns the progress as a fraction of 1000, for example position 90000 of 600000 gives 150.
     * Returns 0 with no update while the duration is unknown.
     */
    private long updateProgress() {
        if (controllerView == null || duration == 0) {
            return 0;
        }

        long position = playListener.getCurrentPosition();

        String timeline = CommonUtil.formatDuration(position);
        setTimeText(timeline, durationText);

        long progress = position * 1000 / duration;
        // Buffer percent is scaled to the same 0–1000 range as the play progress.
        long bufferProgress = playListener.getBufferPercent() * 1000 / 100;
        setProgress(progress, bufferProgress);

        return progress;

    }

    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 刷新进度, 控制栏可见且正在播放时按整秒继续刷新
                case 201:
                    // Refreshes once, then reschedules only while the controls are visible and
                    // playing. The delay is 1000 minus progress mod 1000, so progress 150 waits
                    // 850. The chain stops otherwise until showController or a tap restarts it.
                    long progress = updateProgress();

                    if (controllerView.isControlsVisible()) {
                        if (playListener != null && playListener.isPlaying()) {
                            uiHandler.sendEmptyMessageDelayed(201, 1000 - progress % 1000);
                        }
                    }
                    break;
            }
            return true;
        }
    });

    public void onPlayerStarted() {
        if (playListener != null) {
            long currentDuration = playListener.getDuration();
            // A zero duration leaves the previous value and text in place.
            if (0 != currentDuration) {
                duration = currentDuration;
                durationText = CommonUtil.formatDuration(duration);
            }

            showController(3000);
        }
    }

    public void showController(int duration) {
        setControllerVisibility(View.VISIBLE);

        controllerView.showControls(duration);

        // Removing pending 201 messages before sending keeps only one refresh chain running.
        uiHandler.removeMessages(201);
        uiHandler.sendEmptyMessage(201);
    }

    public void setControllerVisibility(int visibility) {
        controllerView.setVisibility(visibility);
    }

    public void setVideoVisibility(int visibility) {
        IVideoViewBase videoView = getVideoView();
        View view = (View) videoView;

        // Only VISIBLE and GONE are applied, and only when they differ from the current state;
        // other values are ignored.
        if (view.getVisibility() != View.VISIBLE && visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() != View.GONE && visibility == View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public void setCoverStatus(int errorCode, int errorMsg) {
        statusCoverView.showError(errorCode, errorMsg);
    }

    public void hideCover() {
        statusCoverView.removeErrorView();
    }
}
