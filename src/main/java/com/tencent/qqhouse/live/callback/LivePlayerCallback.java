package com.tencent.qqhouse.live.callback;

/**
 * States of the video player, reported on the main thread.
 */
public interface LivePlayerCallback {
    void onLoading();

    void onPrepared();

    void onStarted();

    void onPaused();

    void onStopped();

    void onCompleted();

    void onBufferingStart();

    void onBufferingEnd();

    void onReturnClick();

    void onFullScreenChanged(boolean fullScreen);

    void onError(int model, int what, String message);
}
