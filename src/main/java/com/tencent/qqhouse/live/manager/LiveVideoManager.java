/*
 * The constructor wires the two directions. LivePlayListener calls from the controls go to the
 * player, the AudioManager or the activity's orientation. LivePlayerCallback states from the
 * player update the controls. vid and mute are the only state, and both are kept in step with the
 * player and the views.
 */
package com.tencent.qqhouse.live.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qqhouse.live.callback.LivePlayerCallback;
import com.tencent.qqhouse.live.listener.LivePlayListener;
import com.tencent.qqhouse.live.model.info.LiveLinkInfo;

/**
 * The video of a live room: joins the player views (LivePlayerManager) to the player
 * (LiveVideoPlayerManager). A live stream plays its video id; a replay (type "5") plays the
 * replay id from where it stopped last time.
 */
public class LiveVideoManager implements LivePlayListener, LivePlayerCallback {
    private final Activity activity;
    private final LivePlayerManager playerManager;
    private final LiveVideoPlayerManager videoPlayer;
    private final AudioManager audioManager;
    /**
     * Display text of the last opened link; updateVideo compares the new link with it.
     */
    private String vid;
    /**
     * Starts false. Each toggle is pushed to both the player and the controls so they show the
     * same state.
     */
    private boolean mute;

    public LiveVideoManager(Activity activity) {
        this.activity = activity;
        playerManager = new LivePlayerManager(activity);
        playerManager.setPlayListener(this);
        // The player views are created first because their video view is handed to the player
        // here.
        videoPlayer = new LiveVideoPlayerManager(activity, playerManager.getVideoView());
        videoPlayer.setPlayerCallback(this);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void attach(FrameLayout root) {
        playerManager.attachTo(root);
    }

    public void playVideo(LiveLinkInfo linkInfo) {
        playerManager.bindLiveInfo(linkInfo);
        open(linkInfo);
    }

    /** After a poll: plays the new video when it changed. */
    public void updateVideo(LiveLinkInfo linkInfo) {
        playerManager.refreshLiveInfo(linkInfo);
        // Before any video is opened vid is null, so any non-null display text opens a video. The
        // same text only refreshes the views.
        if (!linkInfo.getDisplayText().equals(vid)) {
            // The old video is stopped before the new one is opened on the same player.
            videoPlayer.stop();
            open(linkInfo);
        }
    }

    private void open(LiveLinkInfo linkInfo) {
        // vid is recorded before opening, so later polls compare against the video being played.
        vid = linkInfo.getDisplayText();
        videoPlayer.openVideo(vid, linkInfo.isTextMode());
        videoPlayer.play();
    }

    public void setVideoVisible(boolean visible) {
        playerManager.setPlayerVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void resume() {
        if (videoPlayer.isPaused()) {
            // The loading view is shown only when coming back from a pause; the mute flag is
            // passed so the loading view matches the current sound state.
            playerManager.showLoading(mute);
        }
        videoPlayer.resume();
    }

    public void pause() {
        videoPlayer.pause();
    }

    public void release() {
        videoPlayer.release();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        playerManager.onConfigurationChanged(newConfig);
    }

    /** Back in full screen leaves full screen. */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // True only for the Back key when the player views consumed it; every other key returns
        // false.
        return keyCode == KeyEvent.KEYCODE_BACK && playerManager.handleBackPressed();
    }

    @Override
    public void onBack() {
        activity.finish();
    }

    @Override
    public void onExitFullScreen() {
        // Only asks for portrait; the layout change comes later through onConfigurationChanged.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onFullScreenClick() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onMuteClick() {
        mute = !mute;
        videoPlayer.setMute(mute);
        playerManager.setMute(mute);
    }

    @Override
    public void onLivePlayClick() {
        togglePlay();
    }

    @Override
    public void onVideoPlayClick() {
        togglePlay();
    }

    private void togglePlay() {
        // Three cases: a playing video pauses, a paused one resumes through resume() so the
        // loading view shows, and anything else starts playing.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else if (videoPlayer.isPaused()) {
            resume();
        } else {
            videoPlayer.play();
        }
    }

    @Override
    public void seekTo(int position) {
        videoPlayer.seekTo(position);
    }

    @Override
    public int getBufferPercent() {
        return videoPlayer.getBufferPercent();
    }

    @Override
    public long getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public void adjustVolume(boolean up) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
    }

    @Override
    public float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 returns 0 to avoid dividing by zero; otherwise, for example, 6 of 15
        // gives 0.4.
        return max == 0 ? 0 : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    @Override
    public void onLoading() {
        playerManager.showLoading(mute);
    }

    @Override
    public void onPrepared() {
        playerManager.hideLoading();
    }

    @Override
    public void onStarted() {
        playerManager.hideLoading();
        // Play state 2002 is set only here; pause, stop and completion set 2001.
        playerManager.setLivePlayState(2002);
        playerManager.onPlayerStarted();
    }

    @Override
    public void onPaused() {
        playerManager.showPlayButton();
        playerManager.setLivePlayState(2001);
    }

    @Override
    public void onStopped() {
        playerManager.showPlayButton();
        playerManager.setLivePlayState(2001);
    }

    @Override
    public void onCompleted() {
        playerManager.showPlayButton();
        playerManager.setLivePlayState(2001);
    }

    @Override
    public void onBufferingStart() {
        playerManager.showLoading(mute);
    }

    @Override
    public void onBufferingEnd() {
        playerManager.hideLoading();
    }

    @Override
    public void onReturnClick() {
        // The player's return button behaves like the controls' back button and finishes the
        // activity.
        onBack();
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        // Routes to the same orientation requests the controls use.
        if (fullScreen) {
            onFullScreenClick();
        } else {
            onExitFullScreen();
        }
    }

    @Override
    public void onError(int model, int what, String message) {
        // Clears the loading view and shows the play button so the user can start again; the
        // error's details are not shown.
        playerManager.hideLoading();
        playerManager.showPlayButton();
    }
}
