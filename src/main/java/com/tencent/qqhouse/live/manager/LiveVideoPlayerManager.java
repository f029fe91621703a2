/*
 * Wraps one SDK media player built from a proxy factory, tracks it with an integer state, and
 * relays its events to one LivePlayerCallback. A caller calls openVideo to record the id and play
 * type, then play to attach listeners and open the player. The SDK's prepared callbacks set
 * PREPARED and call resume, which starts playback. Each non-empty SDK callback posts a Task
 * through AppManager and acts only if that Task's player is still mediaPlayer. For on-demand
 * videos, stop, completion and errors save a position to PlayProgressStore, which play() reads
 * back as its start position.
 */
package com.tencent.qqhouse.live.manager;

import android.content.Context;
import android.os.PowerManager;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.live.callback.LivePlayerCallback;
import com.tencent.qqhouse.live.storage.PlayProgressStore;
import com.tencent.qqhouse.live.view.SdkLogListener;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class LiveVideoPlayerManager implements TVK_IMediaPlayer.OnAdClickedListener,
        TVK_IMediaPlayer.OnCompletionListener, TVK_IMediaPlayer.OnErrorListener, TVK_IMediaPlayer.OnInfoListener,
        TVK_IMediaPlayer.OnPostrollAdListener, TVK_IMediaPlayer.OnPreAdListener,
        TVK_IMediaPlayer.OnSeekCompleteListener, TVK_IMediaPlayer.OnVideoPreparedListener,
        TVK_IMediaPlayer.OnVideoPreparingListener {
    /**
     * Tag passed to PowerManager.newWakeLock to label the lock built in createWakeLock.
     */
    private final String WAK_LOCK_TAG = "qqhouse_video_wake_lock";

    /** 播放器状态 */
    private static final class PlayerState {
        static final int ERROR = -1;
        static final int IDLE = 0;
        static final int PREPARING = 1;
        static final int PREPARED = 2;
        static final int PLAYING = 3;
        static final int PAUSED = 4;
        static final int STOPPED = 5;
        static final int RELEASED = 6;
    }

    /**
     * True from seekTo until the current player reports onSeekComplete; onInfo reads it to hold
     * back buffering-start callbacks while a seek is running.
     */
    private boolean seeking = false;
    private boolean live;
    private String vid;

    private Context context;

    /**
     * The offset actually handed to openMediaPlayer after clamping; it is 0 for every live stream.
     */
    private long startPosition;
    /**
     * Last position read through getCurrentPosition; reportPlayEvent saves this cached value on
     * ERROR instead of querying the player.
     */
    private long currentPosition;
    private TVK_PlayerVideoInfo videoInfo;
    private TVK_UserInfo userInfo;

    /**
     * openVideo sets PREPARING, the SDK prepared callbacks set PREPARED, resume and pause switch
     * between PLAYING and PAUSED, stop and completion set STOPPED, onError sets ERROR and release
     * sets RELEASED.
     */
    private int state = PlayerState.IDLE;

    /**
     * Stays null when TVK_SDKMgr returns no proxy factory; most methods test for null before using
     * it.
     */
    private TVK_IMediaPlayer mediaPlayer;

    // 唤醒锁
    private PowerManager.WakeLock wakeLock;

    /**
     * Receives all UI-facing events; it may be null, and most event handlers then skip their work.
     */
    private LivePlayerCallback playerCallback;

    /**
     * The surface view is given to the SDK when the player is created, and the wake lock is built
     * here too, so context must support getSystemService.
     */
    public LiveVideoPlayerManager(Context context, IVideoViewBase surfaceView) {
        this.context = context;
        initPlayer(surfaceView);
    }

    private void initPlayer(IVideoViewBase surfaceView) {
        // Without a factory no player is created, but videoInfo, userInfo and the wake lock are
        // still built so openVideo can run.
        TVK_IProxyFactory factory = TVK_SDKMgr.getProxyFactory();
        if (factory != null) {
            mediaPlayer = factory.createMediaPlayer(context, surfaceView);
        }
        videoInfo = new TVK_PlayerVideoInfo();
        userInfo = new TVK_UserInfo();
        createWakeLock();
    }

    // init wake lock
    private void createWakeLock() {
        try {
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness during playback;
            // ON_AFTER_RELEASE resets the user activity timer when the lock is released.
            final int lockLevel = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(lockLevel, WAK_LOCK_TAG);
        } catch (Exception e) {
            // On failure wakeLock stays null, and acquireWakeLock and releaseWakeLock then do
            // nothing.
            LogUtils.logError("LiveVideoPlayerManager", e.toString());
        }
    }

    // release wake lock
    private void releaseWakeLock() {
        // The isHeld check avoids releasing a lock that is not held, which a reference-counted
        // Android wake lock rejects with an exception.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // acquire wake lock
    private void acquireWakeLock() {
        // Checking isHeld first keeps the count at one, so the single release in pause or stop
        // frees it even after repeated resume calls.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * 打开直播导播
     * 
     * @param vid 导播id
     */
    public void openVideo(String vid, boolean live) {
        // Only records what to play; nothing is opened until play, and the PREPARING state set
        // below is what lets play accept the call.
        this.live = live;
        this.vid = vid;
        videoInfo.setVid(vid);
        if (live) {
            videoInfo.setPlayType(1);// 直播
        } else {
            videoInfo.setPlayType(2);// 点播
        }
        // Login data is read now; resume and pause read it again later.
        fillUserInfo();
        state = PlayerState.PREPARING;
    }

    /**
     * 播放
     */
    public void play() {
        // Starts from the progress saved for this vid; getSavedPosition gives 0 for live streams.
        play(getSavedPosition());
    }

    /**
     * 播放
     * 
     * @param startPosition 播放起始位置（毫秒）
     */
    public void play(long startPosition) {
        // Ignored in PREPARED, PLAYING, PAUSED, IDLE and RELEASED, so a repeated play call does
        // not reopen the stream.
        if (state == PlayerState.PREPARING || state == PlayerState.STOPPED || state == PlayerState.ERROR) {
            // Negative values and all live streams start at 0: play(-5) gives 0, an on-demand
            // play(30000) gives 30000, a live play(30000) gives 0.
            this.startPosition = startPosition < 0 ? 0 : live ? 0 : startPosition;
            attachListeners();
            mediaPlayer.openMediaPlayer(context, userInfo, videoInfo, "", this.startPosition, 0);
        }
    }

    public void setPlayerCallback(LivePlayerCallback callback) {
        this.playerCallback = callback;
    }

    /**
     * Registers this object for ad, preparing, prepared, seek, completion, postroll and error
     * events, and installs the shared SdkLogListener as the SDK-wide log listener.
     */
    private void attachListeners() {
        mediaPlayer.setOnAdClickedListener(this);
        mediaPlayer.setOnPreAdListener(this);
        mediaPlayer.setOnVideoPreparingListener(this);
        mediaPlayer.setOnVideoPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPostrollAdListener(this);
        mediaPlayer.setOnErrorListener(this);
        TVK_SDKMgr.setOnLogListener(SdkLogListener.getInstance());
    }

    /**
     * 填充用户信息
     */
    private void fillUserInfo() {
        // A cached UserInfo means a QQ login and its uin and cookie string are passed on;
        // otherwise the type is OTHERS with empty uin and cookie, so no earlier login data
        // remains.
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            this.userInfo.setLogintype(TVK_UserInfo.LOGINTYPE.LOGIN_QQ);
            this.userInfo.setUin(userInfo.getUin());
            this.userInfo.setLoginCookie(userInfo.creatCookieStr());
        } else {
            this.userInfo.setLogintype(TVK_UserInfo.LOGINTYPE.OTHERS);
            this.userInfo.setUin("");
            this.userInfo.setLoginCookie("");
        }
    }

    /**
     * 更新播放器登录信息
     */
    private void refreshUserInfo() {
        // Does nothing without a player; otherwise re-reads the login cache and pushes it to the
        // running player.
        if (mediaPlayer != null) {
            fillUserInfo();
            mediaPlayer.updateUserInfo(userInfo);
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return this.state == PlayerState.PLAYING;
    }

    /**
     * 是否已暂停
     */
    public boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    /**
     * True from the first start until a stop, completion, error or release changes the state.
     */
    public boolean isActive() {
        return this.isPlaying() || this.isPaused();
    }

    /**
     * 续播
     */
    public void resume() {
        // The login data is refreshed even when the state check below fails.
        refreshUserInfo();
        // Only PREPARED (first start after a prepared callback) or PAUSED can start; the wake lock
        // is taken only together with the move to PLAYING.
        if ((state == PlayerState.PREPARED || state == PlayerState.PAUSED) && mediaPlayer != null) {
            mediaPlayer.start();
            this.state = PlayerState.PLAYING;
            acquireWakeLock();
            if (playerCallback != null) {
                playerCallback.onStarted();
            }
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        refreshUserInfo();
        // Only PLAYING can pause, so repeated pause calls fire onPaused once.
        if (state == PlayerState.PLAYING && mediaPlayer != null) {
            mediaPlayer.pause();
            this.state = PlayerState.PAUSED;
            releaseWakeLock();
            if (playerCallback != null) {
                playerCallback.onPaused();
            }
        }
    }

    /**
     * 停止(如果是点播会保存当前播放进度)
     */
    public void stop() {
        // Skips a player that was never opened, was released or failed; STOPPED still passes, so a
        // second stop call saves progress and notifies again.
        if (mediaPlayer != null && state != PlayerState.IDLE && state != PlayerState.RELEASED
                && state != PlayerState.ERROR) {
            // Progress is saved before mediaPlayer.stop is called, using the position the player
            // reports at that point.
            reportPlayEvent(PlayerState.STOPPED);
            mediaPlayer.stop();
            this.state = PlayerState.STOPPED;
            releaseWakeLock();
            if (playerCallback != null) {
                playerCallback.onStopped();
            }
        }
    }

    /**
     * 释放(如果是点播会停止并保存当前播放进度)
     */
    public void release() {
        // Once state is RELEASED, further calls do nothing, and play no longer accepts the object.
        if (state != PlayerState.RELEASED && mediaPlayer != null) {
            // stop runs only for an opened player that is not already stopped or failed, so its
            // save and onStopped happen here at most once.
            if (state != PlayerState.STOPPED && state != PlayerState.ERROR && state != PlayerState.IDLE) {
                stop();
            }
            // IDLE means openVideo never ran, and then the SDK player is not released.
            if (state != PlayerState.IDLE) {
                mediaPlayer.release();
            }
            state = PlayerState.RELEASED;
            releaseWakeLock();
        }
    }

    /**
     * 拖动播放进度
     * 
     * @param msec 播放进度的起始位置
     */
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            // Negative offsets clamp to 0; seekTo(-200) seeks to 0.
            msec = msec < 0 ? 0 : msec;
            mediaPlayer.seekTo(msec);
            seeking = true;
        }
    }

    /**
     * 设置静音
     */
    public void setMute(boolean isMute) {
        if (mediaPlayer != null) {
            mediaPlayer.setOutputMute(isMute);
        }
    }

    /**
     * 获取缓冲百分比
     */
    public int getBufferPercent() {
        if (mediaPlayer != null) {
            return mediaPlayer.getBufferPercent();
        }
        return 0;
    }

    /**
     * 获取当前播放进度
     */
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            // Also refreshes currentPosition, the cached value that an error saves.
            currentPosition = mediaPlayer.getCurrentPostion();
            return currentPosition;
        }
        return 0;
    }

    /**
     * 获取导播总时长(毫秒)
     */
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Captures the player that raised an event so the posted run() can compare it with mediaPlayer
     * and drop events from any other player instance.
     */
    private abstract class Task implements Runnable {
        TVK_IMediaPlayer player;

        Task(TVK_IMediaPlayer player) {
            this.player = player;
        }
    }

    @Override
    public void onPreAdPreparing(final TVK_IMediaPlayer player) {
        // The work is deferred through AppManager.post; state changes and callbacks happen only
        // when the posted Task runs.
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    playerCallback.onLoading();
                }
            }
        });
    }

    @Override
    public void onPreAdPrepared(final TVK_IMediaPlayer player, final long playDuration) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer) {
                    // Once the pre-roll ad is prepared the state becomes PREPARED and resume
                    // starts playback without a separate call.
                    state = PlayerState.PREPARED;
                    resume();
                }
            }
        });
    }

    @Override
    public void onAdReturnClick(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    playerCallback.onReturnClick();
                }
            }

        });
    }

    /**
     * 跳过广告，这里要告诉播放器是否跳过
     */
    @Override
    public void onAdSkipClick(final TVK_IMediaPlayer player, boolean isForcePlay) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer) {
                    // Always answers true to the skip request, whatever isForcePlay is, then calls
                    // resume, which acts only in PREPARED or PAUSED.
                    mediaPlayer.onSkipAdResult(true);
                    resume();
                }
            }

        });
    }

    /** 进入全屏 */
    @Override
    public void onAdFullScreenClick(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    playerCallback.onFullScreenChanged(true);
                }
            }

        });
    }

    /** 退出全屏 */
    @Override
    public void onAdExitFullScreenClick(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    playerCallback.onFullScreenChanged(false);
                }
            }

        });
    }

    /**
     * The warner-tip and landing-page events are accepted but lead to no action.
     */
    @Override
    public void onAdWarnerTipClick(final TVK_IMediaPlayer player) {
    }

    /** 关闭落地页回调 */
    @Override
    public void onLandingViewClosed(final TVK_IMediaPlayer player) {
    }

    @Override
    public void onVideoPreparing(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    playerCallback.onLoading();
                }
            }

        });
    }

    @Override
    public void onVideoPrepared(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer) {
                    // Same start sequence as the ad path; onPrepared is called after resume has
                    // run.
                    state = PlayerState.PREPARED;
                    resume();
                    playerCallback.onPrepared();
                }
            }
        });
    }

    @Override
    public boolean onInfo(final TVK_IMediaPlayer player, final int what, final Object extra) {
        AppManager.getInstance().post(new Task(player) {

            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    switch (what) {
                    case 21: // 开始缓冲
                        // Buffering start is reported only while playing and not seeking;
                        // buffering end whenever playing. The seeking flag is set by
                        // seekTo() and cleared in onSeekComplete().
                        if (isPlaying() && !seeking) {
                            playerCallback.onBufferingStart();
                        }
                        break;
                    case 22: // 缓冲结束
                        if (isPlaying()) {
                            playerCallback.onBufferingEnd();
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

        });
        // Returns true at once; the real handling happens later in the posted Task.
        return true;
    }

    @Override
    public void onSeekComplete(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {
            @Override
            public void run() {
                if (this.player == mediaPlayer) {
                    // Clearing the flag lets onInfo report buffering start again.
                    seeking = false;
                }
            }

        });
    }

    @Override
    public void onCompletion(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {

            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    // Completion is handled only when a callback is set; STOPPED lets play reopen
                    // the video, and reportPlayEvent(0) matches neither of its branches, so 0 is
                    // stored as the saved progress.
                    state = PlayerState.STOPPED;
                    playerCallback.onCompleted();
                    releaseWakeLock();
                    // 播放完成后进度归零
                    reportPlayEvent(0);
                }

            }

        });
    }

    @Override
    public void onPostrollAdPreparing(final TVK_IMediaPlayer player) {
        AppManager.getInstance().post(new Task(player) {

            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    playerCallback.onLoading();
                }
            }

        });
    }

    @Override
    public void onPostrollAdPrepared(final TVK_IMediaPlayer player, final long playDuration) {
        AppManager.getInstance().post(new Task(player) {

            @Override
            public void run() {
                if (this.player == mediaPlayer) {
                    // Post-roll ad preparation reuses the PREPARED-then-resume path so the ad
                    // starts playing.
                    state = PlayerState.PREPARED;
                    resume();
                }
            }

        });
    }

    @Override
    public boolean onError(final TVK_IMediaPlayer player, final int model, final int what, final int extra,
            final String detailInfo, final Object info) {
        AppManager.getInstance().post(new Task(player) {

            @Override
            public void run() {
                if (this.player == mediaPlayer && playerCallback != null) {
                    // ERROR lets play reopen the video and makes stop and release skip stopping
                    // the player.
                    state = PlayerState.ERROR;
                    String msg = getErrorMessage(model, what, info);
                    LogUtils.logError("LiveVideoPlayerManager", msg);
                    releaseWakeLock();
                    playerCallback.onError(model, what, msg);
                    // Saves the cached currentPosition, the last value read through
                    // getCurrentPosition, not a fresh query of the failed player.
                    reportPlayEvent(PlayerState.ERROR);
                }
            }

        });
        // Returns false at once; the handling runs later in the posted Task.
        return false;
    }

    /**
     * Maps the error module and code to a user message; exem from a TVK_NetVideoInfo changes the
     * text only for module 101, code 80.
     */
    private String getErrorMessage(int errorModel, int errorCode, Object info) {
        String msg = "";
        // exem stays 0 when info is null or of any other type.
        int exem = 0;
        if (info != null) {
            if (info instanceof TVK_NetVideoInfo) {
                exem = ((TVK_NetVideoInfo) info).getmExem();
            }
        }
        // msg is always empty at this point, so the mapping below always runs.
        if ("".equals(msg)) {
            // 根据模块和错误码映射错误信息
            switch (errorModel) {
            case 101:
                switch (errorCode) {
                case 80:
                    if (exem == 1) {
                        msg = "对不起，由于版权限制，你所在的地区不能播放该视频";
                    } else {
                        msg = "对不起，由于版权限制，该视频不能播放";
                    }
                    break;
                default:
                    msg = "视频播放错误，请稍后再试";
                    break;
                }
                break;
            case 104:
                switch (errorCode) {
                case 2:
                    msg = "对不起，由于版权限制，你所在的地区不能播放该视频";
                    break;
                case 5:
                    msg = "对不起，由于版权限制，你所在的地区不能播放该视频";
                    break;
                case 7:
                    msg = "直播未开始";
                    break;
                case 8:
                    msg = "直播已结束";
                    break;
                case 12:
                    msg = "对不起，由于版权限制，该视频不能播放";
                    break;
                case 31:
                    msg = "此直播需要登录,请登录后重试";
                    break;
                case 51:
                    msg = "当前没有正在直播的节目";
                    break;
                case 104:
                    msg = "你的账号同时在线数多个设备,请稍后再试";
                    break;
                default:
                    msg = "直播错误，请稍后再试";
                    break;
                }
                break;
            default:
                break;
            }
        }
        // Modules other than 101 and 104 leave msg empty and get the generic text; module 105, for
        // instance, returns the same message as the 101 default.
        return "".equals(msg) ? "视频播放错误，请稍后再试" : msg;
    }

    /**
     * Does nothing for live streams; for on-demand, STOPPED saves the player's position, ERROR the
     * cached one and any other value 0; stopping at 42000 ms stores 42000 for this vid.
     */
    private void reportPlayEvent(int event) {
        if (!live) {
            long position = 0;
            if (event == PlayerState.STOPPED) {
                position = getCurrentPosition();
            } else if (event == PlayerState.ERROR) {
                position = currentPosition;
            }
            PlayProgressStore.save(vid, position);
        }
    }

    private long getSavedPosition() {
        // Live streams never read stored progress.
        return live ? 0 : PlayProgressStore.get(vid);
    }

    /**
     * Returns true only when an ad mid page was present and has been removed; false without a
     * player or without a page.
     */
    public boolean removeAdMidPage() {
        if (mediaPlayer != null && mediaPlayer.isAdMidPagePresent()) {
            mediaPlayer.removeAdMidPagePresent();
            return true;
        }
        return false;
    }
}
