package com.tencent.qqhouse.live.listener;

/**
 * What the player's controls ask of whoever plays the video.
 */
public interface LivePlayListener {
    void onBack();

    void onExitFullScreen();

    void onMuteClick();

    void onLivePlayClick();

    void onFullScreenClick();

    void onVideoPlayClick();

    void seekTo(int position);

    int getBufferPercent();

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    /** Louder when up, else softer. */
    void adjustVolume(boolean up);

    /** Volume from 0 to 1. */
    float getVolume();
}
