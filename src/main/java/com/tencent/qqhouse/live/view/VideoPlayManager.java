/*
 * Drives one TVK media player for a live or on-demand video and keeps a playState machine in step
 * with the SDK's callbacks. setVideoParams records the video and moves to PREPARING. playFrom then
 * registers this object as every listener, opens the player and moves to BUFFERING. startPlayback
 * starts at once only from PREPARED or a resumable PAUSED; otherwise it sets playPending, so the
 * prepared callbacks start playback later. Most SDK callbacks post to the main thread and act only
 * when they come from the current mediaPlayer, while resetState, stopPlayback and release unwind
 * the flags, wake lock and listeners.
 */
package com.tencent.qqhouse.live.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.account.AccountManager;
import com.tencent.qqhouse.config.DebugConfig;
import com.tencent.qqhouse.managers.NetworkMonitor;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 播放控制单元
 */
class VideoPlayManager implements PlayerCallback,
        TVK_IMediaPlayer.OnAdClickedListener,
        TVK_IMediaPlayer.OnCompletionListener,
        TVK_IMediaPlayer.OnControllerClickListener,
        TVK_IMediaPlayer.OnErrorListener,
        TVK_IMediaPlayer.OnInfoListener,
        TVK_IMediaPlayer.OnNetVideoInfoListener,
        TVK_IMediaPlayer.OnPostrollAdListener,
        TVK_IMediaPlayer.OnPreAdListener,
        TVK_IMediaPlayer.OnSeekCompleteListener,
        TVK_IMediaPlayer.OnVideoPreparedListener,
        TVK_IMediaPlayer.OnVideoPreparingListener {

    /**
     * Last parameters given. The single retry in playFrom re-applies them, and openVideo reads
     * their ad flag.
     */
    private VideoParams videoParams;
    private PlayListener playListener;
    private String cid;
    private String pid;
    private String pvCount;
    private String vid;
    private String title;
    private TVK_PlayerVideoInfo playerVideoInfo;
    private TVK_UserInfo userInfo;
    /**
     * Rebuilt on each onNetVideoInfo. It maps a definition's display label back to its definition
     * code.
     */
    private HashMap<String, String> defnLabelMap;
    // 播放控制
    PlayerController playController = null;
    private ViewConfig infoHolder;

    /**
     * Posts coverRunnable with a delay; stopPlayback removes it again.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    // 播放器
    TVK_IMediaPlayer mediaPlayer;

    /**
     * Set when the user skips an ad and cleared when playback starts, the state resets or a new
     * video opens. The controller uses it to choose loading or buffering UI.
     */
    boolean skipAd = false;
    /**
     * Limits playFrom to one automatic retry; a successful open sets it back to 0.
     */
    int retryCount = 0;
    /**
     * Read and cleared by OpenUrlRunnable, so only its first run passes true to prepareOpen for
     * this reason.
     */
    boolean firstOpen = true;

    /**
     * Records that a start was asked for before the player was ready. onVideoPrepared,
     * onPreAdPrepared and the postroll callbacks start playback when it is set. Pause and
     * resetState clear it.
     */
    private boolean playPending = false;
    /**
     * Holds one of the state constants below; the constructor, callbacks and public calls all move
     * it.
     */
    int playState = IDLE;

    /**
     * Rank of each definition code for definitionComparator; codes missing from it compare as
     * equal.
     */
    private final HashMap<String, Integer> definitionOrder = new HashMap<>();

    /**
     * Keys are matched against the upper-cased device model in isBlockedModel.
     */
    private final HashMap<String, String> blockedModels = new HashMap<>();

    /**
     * True when preparing began from PAUSED, so that onVideoPrepared returns to PAUSED instead of
     * PREPARED.
     */
    private boolean resumeFromPause = false;

    private boolean isLive = false;
    /**
     * Definition last chosen by the user, read from shared preferences by openVideo and passed to
     * openMediaPlayer.
     */
    private String defaultDefinition = "";

    private boolean restartPending = false;

    /**
     * True from seekTo until onSeekComplete or onVideoPrepared. While it is set, the buffering UI
     * in onInfo stays hidden.
     */
    private boolean seeking = false;
    private boolean muted = false;
    /**
     * Chooses the ad window size on start and in setMaximized, and the mini-window flag on open.
     */
    private boolean windowMaximized = true;

    /**
     * Offset handed to openMediaPlayer. playFrom sets it, and resetState sets it back to 0.
     */
    private long startPosition = 0;
    public boolean autoRecommend = false;
    public boolean allowDanmu = true;
    public boolean allowRecommend = true;

    /**
     * startPlayback starts danmu only while this, autoRecommend and allowDanmu are all true.
     */
    private boolean danmuPending = true;
    private boolean startRequested = false;

    /**
     * Set when onCompletion shows the recommend view, and cleared on the next start.
     */
    private boolean recommendShown = false;

    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;

    public Context context;

    /**
     * The states are compared only for equality, so their numeric order carries no meaning.
     */
    private static final int UNINIT = -1;
    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int BUFFERING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int FINISHED = 6;
    private static final int RELEASED = 7;

    /**
     * A value of 0 forces mute when playback starts; the default -1 leaves the muted flag as it
     * is.
     */
    int muteState = -1;

    /**
     * Built on the first start only. Later starts post the same instance again, so its pause flag
     * keeps the value captured at that first start.
     */
    CoverRunnable coverRunnable;

    /**
     * A controller passed in always wins. Without a context nothing else is built: mediaPlayer,
     * the wake lock and the network listener stay unset, and playState keeps its IDLE initial
     * value.
     */
    private VideoPlayManager(Context context, IVideoViewBase videoView, PlayerController playController) {
        if (playController != null) {
            this.playController = playController;
        }
        if (context != null) {
            if (this.playController == null) {
                this.playController = new PlayerController(context);
            }
            mediaPlayer = TVK_SDKMgr.getProxyFactory().createMediaPlayer(context, videoView);
            this.context = context;
            initContext(this.context);
            initPowerManager(this.context);
            initNetworkListener();
            playState = IDLE;
            TVK_SDKMgr.setDebugEnable(DebugConfig.isDebugEnabled());
        }
    }

    /**
     * Any failure is swallowed and leaves wakeLock null; each later use of wakeLock checks for
     * null first.
     */
    private void initPowerManager(Context context) {
        try {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "com.tencent.videoWakeLock");
        } catch (Exception e) {
        }
    }

    public static VideoPlayManager create(Context context, IVideoViewBase videoView, PlayerController playController) {
        VideoPlayManager playMgr = new VideoPlayManager(context, videoView, playController);
        return playMgr;
    }

    /**
     * Registers this manager for every player callback and the SDK log listener. playFrom calls it
     * before each open, so the callbacks reach this manager.
     */
    private void setupPlayer() {
        mediaPlayer.setOnVideoPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);

        mediaPlayer.setOnPreAdListener(this);
        mediaPlayer.setOnAdClickedListener(this);
        mediaPlayer.setOnVideoPreparingListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPostrollAdListener(this);
        mediaPlayer.setOnControllerClickListener(this);
        mediaPlayer.setOnNetVideoInfoListener(this);
        // 设置sdk日志开关
        TVK_SDKMgr.setDebugEnable(DebugConfig.isDebugEnabled());
        TVK_SDKMgr.setOnLogListener(LogListenerFactory.getLogListener());
    }

    public void startPlayback() {
        // Outside PREPARED, STARTED, BUFFERING and PAUSED there is nothing to start, and
        // playPending is left untouched.
        if (playState != PREPARED && playState != STARTED && playState != BUFFERING && playState != PAUSED) {
            return;
        }
        updateUserInfo();

        // Records the request first, so a later prepared callback can still start playback if this
        // call cannot.
        playPending = true;
        // Only PREPARED, or PAUSED when the controller allows a resume, starts the player. For
        // example, in BUFFERING the call only refreshes the cover and waits for the prepared
        // callback.
        if (playState != PREPARED && !(playState == PAUSED && playController.canResume())) {
            if (playState != STARTED || !mediaPlayer.isPlaying()) {
                playController.updateCover(false, false, skipAd);
            }
            return;
        }

        playState = STARTED;
        // Read before start() so the delayed cover update knows whether the player was paused.
        boolean isAlreadyPause = mediaPlayer.isPauseing();
        mediaPlayer.updatePlayerVideoView(playController.getVideoView());
        mediaPlayer.start();
        if (danmuPending && autoRecommend && allowDanmu) {
            startDanmu();
        }
        // Once muted is set it stays true here, and muteState 0 also forces it on; applyMute then
        // applies it, with the global mute taking precedence.
        muted = muted | (muteState == 0);
        applyMute(muted);

        if (coverRunnable == null) {
            coverRunnable = new CoverRunnable(isAlreadyPause, playController);
        }
        // The cover is updated 200 ms after start rather than at once.
        mainHandler.postDelayed(coverRunnable, 200L);

        skipAd = false;
        if (windowMaximized) {
            mediaPlayer.setAdMaxWin();
        } else {
            mediaPlayer.setAdMinWin();
        }

        recommendShown = false;
        restartPending = false;

        // The listener is told on the main thread, whichever thread called startPlayback.
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onPlayStarted();
                }
            }
        });

        acquireWakeLock();
    }

    public boolean isActive() {
        return playState == STARTED || playState == PAUSED;
    }

    private void initContext(Context context) {
    }

    /**
     * Leaves PAUSED, STARTED, BUFFERING or PREPARED. Clearing playPending cancels a start that was
     * waiting, but only STARTED actually pauses the player and notifies the listener.
     */
    public void pausePlayback() {
        if (playState != BUFFERING && playState != PAUSED && playState != STARTED && playState != PREPARED) {
            return;
        }
        updateUserInfo();

        playPending = false;
        playController.onPause(skipAd);
        if (playState == STARTED) {
            // The wake lock is released before the player pauses, so the screen may turn off while
            // paused.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            mediaPlayer.pause();
            playState = PAUSED;
            if (playListener != null) {
                QQHouseApplication.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        playListener.onPlayPaused();
                    }
                });
            }
        }
    }

    public void stopPlayback() {
        stopPlayback(true);
    }

    /**
     * The cover callback is removed first, even when the state check below returns early.
     */
    private void stopPlayback(boolean sendComplete) {
        mainHandler.removeCallbacks(coverRunnable);

        if (playState == UNINIT || playState == RELEASED || playState == IDLE) {
            return;
        }

        // stop() is reached only from a state past IDLE and before release.
        mediaPlayer.stop();
        playState = FINISHED;
        playController.onStop();
        seeking = false;
        resumeFromPause = false;

        // openVideo passes false to replace a video silently. The public stop passes true, which
        // resets the state and reports onPlayError(0, 0, "") to the listener.
        if (sendComplete) {
            resetState(false);
            if (playListener != null) {
                playListener.onPlayError(0, 0, "");
            }
        }
    }

    @Override
    public long getDuration() {
        // A live stream always reports a duration of 0.
        return mediaPlayer == null || isLive ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPostion() : 0;
    }

    /**
     * A negative position is clamped to 0. The seeking flag is cleared by onSeekComplete or
     * onVideoPrepared.
     */
    public void seekTo(int pos) {
        if (mediaPlayer == null) {
            return;
        }
        if (pos < 0) {
            pos = 0;
        }
        seeking = true;
        mediaPlayer.seekTo(pos);
    }

    public boolean isSeeking() {
        return seeking;
    }

    public int getBufferPercent() {
        return mediaPlayer != null ? mediaPlayer.getBufferPercent() : 0;
    }

    /**
     * With null params the field is cleared, but nothing is opened.
     */
    public void setVideoParams(VideoParams params) {
        videoParams = params;
        if (videoParams != null) {
            setAllowFlags(this.videoParams.getAllowDanmu(), this.videoParams.getAllowRecommend());
            openVideo(params.getVid(), params.getCid(), params.getPid(), params.getIsLive(), params.getTitle(), true, params.getPvCount());
        }
    }

    /**
     * Fills a fresh TVK_PlayerVideoInfo and moves to PREPARING without opening the player;
     * playFrom does the opening. An empty vid or a released manager is ignored.
     */
    private void openVideo(String vid, String cid, String pid, boolean isLive, String title, boolean start, String pvCount) {
        if (TextUtils.isEmpty(vid) || RELEASED == playState) {
            return;
        }

        this.cid = cid;
        this.title = title;
        this.pid = pid;
        this.vid = vid;
        playerVideoInfo = new TVK_PlayerVideoInfo();

        this.isLive = isLive;
        // Live and on-demand videos get different play types.
        if (this.isLive) {
            playerVideoInfo.setPlayType(1);
        } else {
            playerVideoInfo.setPlayType(2);
        }

        playController.setVideo(vid, start);
        // A video that is already past preparing, such as a STARTED one, is stopped without
        // notifying the listener, and loading is shown.
        if (playState != IDLE && playState != PREPARING && playState != FINISHED) {
            stopPlayback(false);
            playController.showLoading();
        }
        buildUserInfo();
        skipAd = false;
        playerVideoInfo.setVid(vid);
        playerVideoInfo.setPid(pid);
        this.pvCount = pvCount;
        // A null cid, or the text "null", falls back to the vid.
        if (cid != null && !"null".equals(cid)) {
            playerVideoInfo.setCid(cid);
        } else {
            playerVideoInfo.setCid(vid);
        }
        // openVideo is reached only from setVideoParams with non-null params. The play mode is
        // cleared when ads are on or there is no player.
        if (mediaPlayer == null || videoParams.getIsAdOn()) {
            playerVideoInfo.setPlayMode("");
        }
        defaultDefinition = getDefaultDefinition();
        // PREPARING is what lets canOpen succeed on the next playFrom.
        playState = PREPARING;
    }

    /**
     * Does nothing once resetState has cleared playerVideoInfo. A failure to attach the danmu view
     * is printed, and the open still goes ahead.
     */
    public void openMediaPlayer() {
        if (playerVideoInfo != null) {
            playController.prepareOpen(skipAd);
            mediaPlayer.updatePlayerVideoView(playController.getVideoView());
            playerVideoInfo.setMiniWindow(!windowMaximized);
            try {
                mediaPlayer.attachDanmuView();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (context != null) {
                // The stored startPosition and defaultDefinition are handed to the SDK together
                // with freshly built user info.
                mediaPlayer.openMediaPlayer(context, userInfo, playerVideoInfo, defaultDefinition, startPosition, 0L);
            }
        }
    }

    /**
     * Public entry point: it clears startRequested and opens without auto-start.
     */
    public void playFrom(long pos) {
        startRequested = false;
        playFrom(pos, false);
    }

    private void playFrom(long position, boolean autoStart) {
        if (canOpen()) {
            // Live playback always opens from 0, whatever position is asked for.
            if (position < 0 || isLive) {
                position = 0;
            }
            setupPlayer();
            startPosition = position;
            // BUFFERING is set before the open, so the prepared callbacks move the state on from
            // there.
            playState = BUFFERING;
            openMediaPlayer();
            retryCount = 0;
        } else {
            // On failure the state is reset, then one retry re-applies the last params and opens
            // from 0. The count is raised before the nested call, so a retry that fails again
            // reports error 201; one that succeeds sets retryCount back to 0.
            resetState(false);
            if (retryCount < 1) {
                retryCount++;
                if (videoParams != null) {
                    setVideoParams(videoParams);
                    playFrom(0);
                    startPlayback();
                }
            } else {
                if (playListener != null || videoParams == null) {
                    QQHouseApplication.getInstance().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playListener != null) {
                                playListener.onPlayError(201, 201, "视频播放错误，请重试");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Because && binds tighter than ||, PREPARING alone is enough, while FINISHED also needs
     * playerVideoInfo. After resetState clears that info, only a new openVideo makes opening
     * possible again.
     */
    public boolean canOpen() {
        return playState == PREPARING || playState == FINISHED && playerVideoInfo != null;
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    /**
     * Safe to call again, since a second call returns at RELEASED. A live video is stopped with
     * listener notification before the player and controller are released.
     */
    public void release() {
        if (playState == RELEASED) {
            return;
        }

        if (playState != FINISHED && playState != UNINIT) {
            stopPlayback(true);
        }
        // Without a context mediaPlayer stays null, and so does playController unless one was
        // passed in.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (playController != null) {
            playController.release();
        }
        unregisterNetworkListener();
        powerManager = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        playerVideoInfo = null;
        userInfo = null;
        context = null;
        // RELEASED makes openVideo ignore any further video.
        playState = RELEASED;
    }

    /**
     * Also tells the controller; applyMute still mutes while the global mute is on, whatever is
     * passed here.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        applyMute(this.muted);
        playController.updateMute(muted, -1, -1);
    }

    public boolean isOutputMuted() {
        return mediaPlayer != null && mediaPlayer.getOutputMute();
    }

    @Override
    public void onCompletion(final TVK_IMediaPlayer tvk_iMediaPlayer) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    boolean recommendAll = tvk_iMediaPlayer.getRecommandState();
                    // The recommend view is shown only when the player offers recommendations and
                    // allowRecommend is true; otherwise the controller gets onPlayEnd.
                    if (recommendAll && allowRecommend) {
                        mediaPlayer.informShowRecommend();
                        recommendShown = true;
                        if (playController != null) {
                            playController.hideLoading();
                            playController.hideController();
                            playController.showRecommend();
                        }

                    } else {
                        playController.onPlayEnd(recommendAll);
                    }
                    resetState(recommendAll);
                    playState = FINISHED;
                    if (playListener != null) {
                        playListener.onPlayCompleted(recommendAll);
                    }
                }
            }
        });
    }

    @Override
    public void onVideoPrepared(final TVK_IMediaPlayer tvk_iMediaPlayer) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    if (resumeFromPause) {
                        playState = PAUSED;
                    } else {
                        playState = PREPARED;
                    }
                    playController.onPrepared(!skipAd);
                    resumeFromPause = false;
                    if (playPending) {
                        startPlayback();
                    }
                }
            }
        });
        // This runs on the callback thread at once, not inside the posted runnable.
        seeking = false;
    }

    /**
     * Returns to FINISHED and clears the flags, the start offset, playerVideoInfo and the wake
     * lock. The argument is passed on to the controller's onPlayEnd.
     */
    private void resetState(boolean reserveRecommend) {
        playController.onPlayEnd(reserveRecommend);
        autoRecommend = false;
        danmuPending = true;
        playPending = false;
        skipAd = false;
        startPosition = 0L;
        playerVideoInfo = null;
        muted = false;
        resumeFromPause = false;
        playState = FINISHED;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public boolean onInfo(final TVK_IMediaPlayer tvk_iMediaPlayer, final int what, final Object extra) {

        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    switch (what) {
                        // Shows buffering only while the player is playing and no seek is in
                        // flight.
                        case 21: {
                            if (mediaPlayer.isPlaying() && !seeking) {
                                playController.showBuffering();
                            }
                            break;
                        }
                        case 22: {
                            // In STARTED or PAUSED the loading view is hidden; otherwise the
                            // controller's buffering-end handling runs.
                            if (isActive()) {
                                playController.hideLoading();
                            } else {
                                playController.onBufferingEnd();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
        return true;
    }

    /**
     * Maps the six known definition codes to string resources; any other code gives an empty
     * label.
     */
    public String getDefinitionLabel(TVK_NetVideoInfo.DefnInfo definfo) {

        String definitionLabel = "";
        Resources resources = QQHouseApplication.getInstance().getResources();
        String mDefn = definfo.getmDefn();
        if (mDefn.equals("shd")) {
            definitionLabel = resources.getString(R.string.shd);
        } else if (mDefn.equals("fhd")) {
            definitionLabel = resources.getString(R.string.fhd);
        } else if (mDefn.equals("hd")) {
            definitionLabel = resources.getString(R.string.hd);
        } else if (mDefn.equals("mp4")) {
            definitionLabel = resources.getString(R.string.mp4);
        } else if (mDefn.equals("msd")) {
            definitionLabel = resources.getString(R.string.msd);
        } else if (mDefn.equals("sd")) {
            definitionLabel = resources.getString(R.string.sd);
        }
        return definitionLabel;
    }

    /**
     * Sorts definitions in ascending rank from definitionOrder. For example, ranks 3 and 1 give 2,
     * so the first item sorts after the second; empty or unranked codes compare as 0.
     */
    Comparator<TVK_NetVideoInfo.DefnInfo> definitionComparator = new Comparator<TVK_NetVideoInfo.DefnInfo>() {
        @Override
        public int compare(TVK_NetVideoInfo.DefnInfo lhs, TVK_NetVideoInfo.DefnInfo rhs) {
            return compareDefinitions(lhs, rhs);
        }

        public int compareDefinitions(TVK_NetVideoInfo.DefnInfo info1, TVK_NetVideoInfo.DefnInfo info2) {
            if (TextUtils.isEmpty(info1.getmDefn()) || TextUtils.isEmpty(info2.getmDefn())) {
                return 0;
            }
            if (definitionOrder.get(info1.getmDefn()) == null || definitionOrder.get(info2.getmDefn()) == null) {
                return 0;
            }
            return definitionOrder.get(info1.getmDefn()) - definitionOrder.get(info2.getmDefn());
        }
    };

    public void setAllowFlags(boolean allowDanmu, boolean allowRecommend) {
        this.allowDanmu = allowDanmu;
        this.allowRecommend = allowRecommend;
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public void onAdReturnClick(TVK_IMediaPlayer tvk_iMediaPlayer) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onAdReturnClick();
                }
            }
        });
    }

    @Override
    public void onAdFullScreenClick(TVK_IMediaPlayer player) {
        playController.handleEvent(3002);
    }

    /**
     * The listener may handle leaving full screen; the controller gets event 3001 only when there
     * is no listener or the listener returns false.
     */
    @Override
    public void onAdExitFullScreenClick(TVK_IMediaPlayer player) {
        if (playListener == null || !playListener.onExitFullScreen(this)) {
            playController.handleEvent(3001);
        }
    }

    @Override
    public void onAdWarnerTipClick(TVK_IMediaPlayer player) {

    }

    @Override
    public void onLandingViewClosed(TVK_IMediaPlayer player) {

    }

    @Override
    public void onSeekComplete(TVK_IMediaPlayer player) {
        if (player == mediaPlayer) {
            seeking = false;
        }
    }

    @Override
    public void onAdSkipClick(TVK_IMediaPlayer player, boolean isVid) {
        mediaPlayer.onSkipAdResult(true);
        skipAd = true;

        startPlayback();
    }

    @Override
    public void onVideoPreparing(final TVK_IMediaPlayer tvk_iMediaPlayer) {
        resumeFromPause = playState == PAUSED;
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    playState = BUFFERING;
                }

                if (tvk_iMediaPlayer == mediaPlayer) {
                    // Without an ad skip a full loading view appears; after a skip only the
                    // buffering indicator appears.
                    if (!skipAd) {
                        playController.showLoading();
                    } else {
                        playController.showBuffering();
                    }
                }
            }
        });
    }

    /**
     * False when no ViewConfig has been set.
     */
    public boolean hasInfoHolderFlag() {
        return infoHolder != null ? infoHolder.showErrorTips : false;
    }

    public void refreshController() {
        playController.refresh();
    }

    /**
     * Stored for later starts and opens, and applied at once when a player exists.
     */
    public void setMaximized(boolean maximized) {
        windowMaximized = maximized;
        if (null != mediaPlayer) {
            if (windowMaximized) {
                mediaPlayer.setAdMaxWin();
            } else {
                mediaPlayer.setAdMinWin();
            }
        }
    }

    @Override
    public boolean onError(final TVK_IMediaPlayer tvk_iMediaPlayer, final int what, final int errorType, final int extraCode, final String extraInfo, final Object extra) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {

            private void reportError() {
            }

            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    reportError();

                    resetState(false);
                    final String errMsg = getErrorMessage(what, errorType, extra);
                    if (hasInfoHolderFlag()) {
                        playController.showError(what, errorType);
                    }
                    if (playListener != null) {
                        playListener.onPlayError(what, errorType, errMsg);
                    }
                }
            }
        });
        return false;
    }

    /**
     * Turns SDK error codes into a user message. exemCode comes from a TVK_NetVideoInfo passed as
     * extra, and it only matters for what 101 with type 80. For example, what 104 with type 7
     * gives the live-not-started text, and any unlisted code gives the generic retry message.
     */
    public String getErrorMessage(int what, int errorType, Object extra) {
        int exemCode = 0;
        if (extra != null && extra instanceof TVK_NetVideoInfo) {
            TVK_NetVideoInfo netVideoInfo = (TVK_NetVideoInfo) extra;
            exemCode = netVideoInfo.getmExem();
        }
        String errMsg = "";
        // errMsg is always empty at this point, so the switch always runs.
        if ("".equals(errMsg)) {
            switch (what) {
                case 101:
                    switch (errorType) {
                        case 80:
                            if (exemCode == 1) {
                                errMsg = "对不起，由于版权限制，你所在的地区不能播放该视频";
                            } else {
                                errMsg = "对不起，由于版权限制，该视频不能播放";
                            }
                            break;
                        default:
                            errMsg = "视频播放错误，请稍后再试";
                    }
                    break;
                case 102:
                    errMsg = "视频播放错误，请稍后再试";
                    break;
                case 104:
                    switch (errorType) {
                        case 2:
                        case 5:
                            errMsg = "对不起，由于版权限制，你所在的地区不能播放该视频";
                            break;
                        case 12:
                            errMsg = "对不起，由于版权限制，该视频不能播放";
                            break;
                        case 51:
                            errMsg = "当前没有正在直播的节目";
                            break;
                        case 31:
                            errMsg = "此直播需要登录,请登录后重试";
                            break;
                        case 104:
                            errMsg = "你的账号同时在线数多个设备,请稍后再试";
                            break;
                        case 7:
                            errMsg = "直播未开始";
                            break;
                        case 8:
                            errMsg = "直播已结束";
                            break;
                        default:
                            errMsg = "直播错误，请稍后再试";
                            break;

                    }

                    break;
                case 123:
                    errMsg = "视频播放错误，请稍后再试";
                    break;
                case 122:
                    errMsg = "视频播放错误，请稍后再试";
                    break;
                case 230:
                    errMsg = "视频播放错误，请稍后再试";
                    break;
                default:
                    errMsg = "视频播放错误，请稍后再试";
                    break;
            }
        }
        // Every branch above sets a non-empty message, so this generic return is only a fallback.
        if ("".equals(errMsg)) {
            return "视频播放错误，请稍后再试";
        }
        return errMsg;

    }

    @Override
    public void onNetVideoInfo(final TVK_IMediaPlayer tvk_iMediaPlayer, final TVK_NetVideoInfo infos) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {

            // "fhd" is never offered in the definition list.
            private boolean supportDefnInfo(TVK_NetVideoInfo.DefnInfo definfo) {
                return !"fhd".equals(definfo.getmDefn());
            }

            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    infos.getmTitle();
                    playController.updateDanmu(autoRecommend, autoRecommend && danmuPending);
                    ArrayList<TVK_NetVideoInfo.DefnInfo> definfos = infos.getDefinitionList();
                    if (definfos != null) {
                        Collections.sort(definfos, definitionComparator);
                        defnLabelMap = new HashMap<String, String>();
                        ArrayList<String> definition = new ArrayList<String>();
                        int defnPosition = 0;
                        for (int i = 0; i < definfos.size(); i++) {
                            TVK_NetVideoInfo.DefnInfo mDefnInfo = definfos.get(i);
                            if (supportDefnInfo(mDefnInfo)) {
                                String mLabel = getDefinitionLabel(mDefnInfo);
                                // A definition with an empty label is not shown, but it is still
                                // put in defnLabelMap under the empty key.
                                if (!TextUtils.isEmpty(mLabel)) {
                                    definition.add(mLabel);
                                }
                                // The index points at the last label added. For example, with
                                // sorted codes sd and hd and hd current, two labels are added and
                                // defnPosition is 1.
                                if (infos.getCurDefinition().getmDefn().equals(mDefnInfo.getmDefn())) {
                                    defnPosition = definition.size() - 1;
                                }

                                defnLabelMap.put(mLabel, mDefnInfo.getmDefn());
                            }
                        }
                        playController.setDefinitions(defnPosition, definition.toArray(new String[definition.size()]));
                    }
                }
            }
        });
    }

    @Override
    public void onPreAdPreparing(final TVK_IMediaPlayer tvk_iMediaPlayer) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    playController.showLoading();
                }
            }
        });
    }

    @Override
    public void onPreAdPrepared(final TVK_IMediaPlayer tvk_iMediaPlayer, long time) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer) {
                    playState = PREPARED;
                    if (playPending) {
                        startPlayback();
                    }
                    playController.onAdPrepared();
                }
            }
        });
    }

    @Override
    public void onPostrollAdPreparing(final TVK_IMediaPlayer tvk_iMediaPlayer) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer && playPending) {
                    ((FrameLayout) playController.getVideoView()).bringToFront();
                    playController.onPlayEnd(false);
                    playController.showLoading();
                }
            }
        });
    }

    @Override
    public void onPostrollAdPrepared(final TVK_IMediaPlayer tvk_iMediaPlayer, long time) {
        QQHouseApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (tvk_iMediaPlayer == mediaPlayer && playPending) {
                    ((FrameLayout) playController.getVideoView()).bringToFront();
                    playController.onPlayEnd(false);
                    playController.hideLoading();
                    playState = PREPARED;
                    startPlayback();
                }
            }
        });
    }

    @Override
    public void onAttationClick(TVK_PlayerVideoInfo videoInfo) {

    }

    @Override
    public void onCacheClick(TVK_PlayerVideoInfo videoInfo) {

    }

    @Override
    public void onBackClick(TVK_PlayerVideoInfo videoInfo) {

    }

    @Override
    public void onBackOnFullScreenClick(TVK_PlayerVideoInfo playerVideoInfo) {

    }

    @Override
    public void onReopenClick(TVK_NetVideoInfo.RecommadInfo recommandInfo) {
        if ((recommandInfo != null) && (recommandInfo.getmVid() != null) && (recommandInfo.getmCid() != null)) {
            playerVideoInfo = new TVK_PlayerVideoInfo();
            playerVideoInfo.setCid(recommandInfo.getmCid());
            playerVideoInfo.setVid(recommandInfo.getmVid());
        }
        playState = BUFFERING;
        startPlayback();
    }

    @Override
    public void onFullScreenClick(TVK_PlayerVideoInfo videoInfo) {

    }

    @Override
    public void onFeedbackClick(TVK_PlayerVideoInfo videoInfo) {

    }

    @Override
    public void onScreenShotClick(TVK_PlayerVideoInfo videoInfo) {

    }

    /**
     * Reads "def" from the private "last_user_def" preferences, and returns empty without a
     * context or a saved value.
     */
    public String getDefaultDefinition() {
        return (context != null) ? context.getSharedPreferences("last_user_def", Context.MODE_PRIVATE).getString("def", "") : "";
    }

    private void registerNetworkListener() {
        NetworkMonitor.getInstance().addListener(networkListener);
    }

    /**
     * Registered only by the constructor when a context exists, which is also when mediaPlayer is
     * created. A change to network type 2 during playback pauses and warns, unless mobile play was
     * already allowed.
     */
    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(int prevType, int newType, int prevMode, int newMode) {
            if (mediaPlayer.isPlaying() && newType == 2 && !PlaybackFlags.allowMobilePlay) {
                pausePlayback();
                showNetworkWarning();
            }
        }
    };

    private void initNetworkListener() {
        registerNetworkListener();
    }

    /**
     * Stop sends event 3001 and stops with notification. Continue sets the process-wide
     * allowMobilePlay flag and restarts. If the dialog cannot be shown, the continue path runs
     * instead.
     */
    protected void showNetworkWarning() {
        try {
            new AlertDialog.Builder(context).setCancelable(false).setTitle(context.getResources().getString(R.string.video_net_status_tips)).setMessage(context
                    .getResources().getString(R.string.video_net_status_message)).setPositiveButton(context.getResources().getString(R.string.video_stop_play),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playController.handleEvent(3001);
                            stopPlayback();
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.video_continue_play), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PlaybackFlags.allowMobilePlay = true;
                    startPlayback();
                }
            }).create().show();
        } catch (Throwable e) {
            PlaybackFlags.allowMobilePlay = true;
            startPlayback();
        }
    }

    private void unregisterNetworkListener() {
        NetworkMonitor.getInstance().removeListener(networkListener);
    }

    /**
     * Returns whether a mid-page ad was present and removed.
     */
    public boolean removeAdMidPage() {
        boolean isAdMidPage = false;
        if (mediaPlayer != null && mediaPlayer.isAdMidPagePresent()) {
            isAdMidPage = true;
            mediaPlayer.removeAdMidPagePresent();
        }
        return isAdMidPage;
    }

    public boolean isStartingOrPending() {
        // True while playing or while a start is waiting for a prepared callback.
        return playState == STARTED || playPending;
    }

    public boolean isPlayingAd() {
        return mediaPlayer != null ? mediaPlayer.isPlayingAD() : false;
    }

    public boolean isBlockedModel() {
        // Matches the upper-cased Build.MODEL against the keys of blockedModels.
        String model = Build.MODEL;
        return model != null && blockedModels != null && blockedModels.containsKey(model.toUpperCase());
    }

    public void startDanmu() {
        // Danmu never starts while an ad plays or when it is disallowed, and it starts only in
        // PAUSED or STARTED.
        if (mediaPlayer == null || mediaPlayer.isPlayingAD() || !allowDanmu) {
            return;
        }
        if (mediaPlayer == null || (playState != PAUSED && playState != STARTED)) {
            return;
        }

        danmuPending = true;
        updateUserInfo();
        mediaPlayer.startPlayDanmu();
    }

    public void updateUserInfo() {
        if (mediaPlayer != null) {
            mediaPlayer.updateUserInfo(buildUserInfo());
        }
    }

    /**
     * Builds a new object each time and stores it in userInfo for openMediaPlayer. A logged-out
     * user gets empty QQ login info.
     */
    private TVK_UserInfo buildUserInfo() {
        userInfo = new TVK_UserInfo("", "");
        UserInfo loginInfo = AccountManager.getInstance().getUserInfo();
        if (loginInfo != null) {
            userInfo.setLogintype(TVK_UserInfo.LOGINTYPE.LOGIN_QQ);
            userInfo.setUin(loginInfo.getUin());
            userInfo.setLoginCookie(loginInfo.creatCookieStr());
        }
        return userInfo;
    }

    boolean isRecommendShown() {
        return recommendShown;
    }

    public void setInfoHolder(ViewConfig infoHolder) {
        this.infoHolder = infoHolder;
    }

    private void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

    }

    /**
     * The global mute in PlayerController overrides the value asked for.
     */
    private void applyMute(boolean mute) {
        if (mediaPlayer != null) {
            if (PlayerController.globalMute) {
                mediaPlayer.setOutputMute(true);
            } else {
                mediaPlayer.setOutputMute(mute);
            }
        }
    }

    /**
     * A static class holding only the controller. The cover is updated with the pause flag
     * captured when the instance was built.
     */
    static class CoverRunnable implements Runnable {
        boolean isPause;
        PlayerController mPlayController;

        public CoverRunnable(Boolean isPause, PlayerController mPlayController) {
            this.isPause = isPause;
            this.mPlayController = mPlayController;
        }

        @Override
        public void run() {
            mPlayController.updateCover(true, isPause, false);
        }
    }

    /**
     * True only between onVideoPreparing from PAUSED and the matching onVideoPrepared or reset.
     */
    public boolean isResumeFromPause() {
        return resumeFromPause;
    }
}
