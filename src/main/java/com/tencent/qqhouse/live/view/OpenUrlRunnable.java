/*
 * Runs on demand to open a URL on the manager's player. It prepares the controller's view (passing
 * whether skipAd or firstOpen is set), binds the player to that view, opens from startPos only
 * when a context exists, and then clears firstOpen.
 */
package com.tencent.qqhouse.live.view;

/**
 * 异步打开连接
 */
class OpenUrlRunnable implements Runnable {

    String url;

    long startPos;

    final VideoPlayManager manager;

    OpenUrlRunnable(VideoPlayManager managerRef, String url, long startPos) {
        this.manager = managerRef;
        this.url = url;
        this.startPos = startPos;
    }

    @Override
    public void run() {
        manager.playController.prepareOpen(manager.skipAd || manager.firstOpen);
        manager.mediaPlayer.updatePlayerVideoView(manager.playController.getVideoView());
        if (manager.context != null) {
            manager.mediaPlayer.openMediaPlayerByUrl(manager.context, url, this.startPos, 0L);
        }
        manager.firstOpen = false;
    }
}
