/*
 * Pinch gestures go to a ScaleGestureDetector. Its listener multiplies Attacher.scale by each
 * step's factor, clamps the result between 1 and 3, and applies it as the view's scaleX and
 * scaleY. resetScale returns the view to its normal size by the same path.
 */
package com.tencent.qqhouse.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可双指缩放的大图控件（图集、聊天图片）
 */
public class FrescoPhotoView extends SimpleDraweeView {

    private final Attacher attacher = new Attacher();
    private final ScaleGestureDetector scaleDetector;

    public FrescoPhotoView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 2.5 times factor 1.4 gives 3.5, which is clamped to 3.
                attacher.scale = Math.max(Attacher.MIN_SCALE,
                        Math.min(Attacher.MAX_SCALE, attacher.scale * detector.getScaleFactor()));
                attacher.update();
                return true;
            }
        });
    }

    public void setFrescoUri(String url) {
        setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    public Attacher getAttacher() {
        return attacher;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The detector sees every event. While a pinch is in progress the event is consumed;
        // otherwise it gets the normal view handling.
        return scaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    /**
     * 缩放状态：update 按当前倍数重画，resetScale 回到原大小
     */
    public class Attacher {
        static final float MIN_SCALE = 1f;
        static final float MAX_SCALE = 3f;
        float scale = MIN_SCALE;

        public void update() {
            // Scales around the view's pivot, which is its centre by default.
            setScaleX(scale);
            setScaleY(scale);
        }

        public void resetScale() {
            scale = MIN_SCALE;
            update();
        }
    }
}
