// Stand-in for the TVK player's interface (com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer) and
// its listeners; TVK_SDKMgr's factory makes the player (RenderMediaPlayer).
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

public interface TVK_IMediaPlayer {

    interface OnAdClickedListener {
        void onAdReturnClick(TVK_IMediaPlayer player);

        void onAdSkipClick(TVK_IMediaPlayer player, boolean isForcePlay);

        void onAdFullScreenClick(TVK_IMediaPlayer player);

        void onAdExitFullScreenClick(TVK_IMediaPlayer player);

        void onAdWarnerTipClick(TVK_IMediaPlayer player);

        void onLandingViewClosed(TVK_IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer player);
    }

    interface OnErrorListener {
        boolean onError(TVK_IMediaPlayer player, int model, int what, int extra, String detailInfo,
                        Object info);
    }

    interface OnInfoListener {
        boolean onInfo(TVK_IMediaPlayer player, int what, Object extra);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(TVK_IMediaPlayer player);

        void onPostrollAdPrepared(TVK_IMediaPlayer player, long playDuration);
    }

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer player);

        void onPreAdPrepared(TVK_IMediaPlayer player, long playDuration);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(TVK_IMediaPlayer player);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer player);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer player);
    }

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
                         String definition, long startPosition, long skipEndPosition);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int position);

    void setOutputMute(boolean mute);

    int getBufferPercent();

    long getCurrentPostion();

    long getDuration();

    void updateUserInfo(TVK_UserInfo userInfo);

    void onSkipAdResult(boolean skip);

    boolean isAdMidPagePresent();

    void removeAdMidPagePresent();

    void setOnAdClickedListener(OnAdClickedListener listener);

    void setOnPreAdListener(OnPreAdListener listener);

    void setOnVideoPreparingListener(OnVideoPreparingListener listener);

    void setOnVideoPreparedListener(OnVideoPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnPostrollAdListener(OnPostrollAdListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
