// Stand-in for the TVK player's video view type (com.tencent.qqlive.mediaplayer.view.IVideoViewBase);
// what TVK_IProxyFactory.createVideoView_Scroll returns is an android View (VideoRenderView).
package com.tencent.qqlive.mediaplayer.view;

public interface IVideoViewBase {
}
