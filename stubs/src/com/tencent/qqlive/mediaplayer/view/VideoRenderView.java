// Stand-in for the TVK player's video surface: a plain black android View. The stand-in player
// decodes nothing, so no frame is drawn on it.
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class VideoRenderView extends FrameLayout implements IVideoViewBase {

    public VideoRenderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
