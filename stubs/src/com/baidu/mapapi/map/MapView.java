// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a real view that layouts can
// hold. It draws no map tiles, only a plain ground with the overlays of its BaiduMap on it, holds
// the info window's view at its point, and turns touches into drags and pinches of the camera, or
// taps. After its first layout it calls the map's onMapLoaded once.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final int touchSlop;
    private final ScaleGestureDetector scaleDetector;
    private boolean loaded;
    private boolean destroyed;
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (!map.getUiSettings().isZoomGesturesEnabled()) {
                    return false;
                }
                if (!dragging) {
                    dragging = true;
                    map.dragStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                map.zoomBy((float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                return true;
            }
        });
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
    }

    public final BaiduMap getMap() {
        return map;
    }

    /**
     * Only stores the flag: this stub draws no scale bar, while the SDK shows or hides one on the
     * map.
     */
    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    /**
     * Only stores the flag: no zoom buttons are drawn here, while the SDK shows or hides them on
     * the map.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    /** Nothing runs in the background here, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.destroy();
    }

    void showInfoView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeInfoView(View view) {
        if (view.getParent() == this) {
            removeView(view);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.getInfoWindow();
        if (window != null && window.view.getParent() == this) {
            Point p = map.getProjection().toScreenLocation(window.position);
            int width = window.view.getMeasuredWidth();
            int height = window.view.getMeasuredHeight();
            int x = p.x - width / 2;
            int y = p.y + window.yOffset - height;
            window.view.layout(x, y, x + width, y + height);
        }
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        map.notifyLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.notifyTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only drags, pinch zoom and taps are handled. The two-finger rotate and tilt gestures that
     * the SDK supports do nothing here, whatever UiSettings says.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from wherever the first finger left on the screen is now.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    dragging = true;
                    map.dragStart();
                }
                if (dragging && event.getPointerCount() == 1) {
                    map.dragBy(lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragFinish();
                } else {
                    map.tap((int) x, (int) y);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.dragFinish();
                }
                dragging = false;
                break;
        }
        return true;
    }
}
