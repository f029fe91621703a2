// Stand-in for the TVK player SDK's entry (com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr): it keeps
// the app key and the log listener, and after initSdk hands out the factory of the stand-in
// player (RenderMediaPlayer) and its video view.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.VideoRenderView;

public class TVK_SDKMgr {

    public interface OnLogListener {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int i(String tag, String msg);

        int w(String tag, String msg);

        int e(String tag, String msg);
    }

    private static final String TAG = "TVK";

    private static volatile boolean initialized;
    private static volatile String appKey;
    private static volatile boolean debugEnable;
    private static volatile OnLogListener logListener;

    private static final TVK_IProxyFactory factory = new TVK_IProxyFactory() {
        @Override
        public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
            return new RenderMediaPlayer(context, videoView);
        }

        @Override
        public IVideoViewBase createVideoView_Scroll(Context context) {
            return new VideoRenderView(context);
        }
    };

    public static void initSdk(Context context, String key, String unused) {
        appKey = key;
        initialized = true;
        logInfo("initSdk appKey=" + key);
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    /** The factory, or null before initSdk. */
    public static TVK_IProxyFactory getProxyFactory() {
        return initialized ? factory : null;
    }

    public static void setOnLogListener(OnLogListener listener) {
        logListener = listener;
    }

    static void logInfo(String msg) {
        OnLogListener listener = logListener;
        if (listener != null) {
            listener.i(TAG, msg);
        }
    }

    static void logDebug(String msg) {
        OnLogListener listener = logListener;
        if (listener != null && debugEnable) {
            listener.d(TAG, msg);
        }
    }

    static void logError(String msg) {
        OnLogListener listener = logListener;
        if (listener != null) {
            listener.e(TAG, msg);
        }
    }
}
