/*
 * Black frame that hosts the media SDK's video view, created through the SDK's proxy factory, and
 * stacks a controller overlay and a status cover over it. Later-added children draw above earlier
 * ones, so the video view, added first, stays at the bottom.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class LiveVideoPlayerView extends FrameLayout {
	private Context context;
	private IVideoViewBase videoView;
	
	public LiveVideoPlayerView(Context context) {
		this(context, null);
	}

	public LiveVideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPlayer();
	}

	private void initPlayer() {
        setBackgroundColor(context.getResources().getColor(R.color.black));
        
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
                
        TVK_IProxyFactory mFactory = TVK_SDKMgr.getProxyFactory();
        // If the SDK gives no factory or no view, the frame stays empty and the getter below
        // returns null, so callers must check the result.
        if (mFactory != null) {
            videoView = mFactory.createVideoView_Scroll(context);
            if (videoView != null) {
            	addView((View) videoView, params);
            }
        }
	}
	
	public IVideoViewBase getQQLiveVideoPlayerView() {
		return videoView;
	}
	
	public void addControllerView(LiveVideoControllerView controllerView) {
		if (controllerView != null) {
			// Fills the whole frame so the controls can span the video.
			addView(controllerView,
					new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		}
	}
	
	public void addCoverView(LiveStatusCoverView coverView) {
		if (coverView != null) {
			// Added with FrameLayout's default layout params.
			addView(coverView);
		}
	}
}
