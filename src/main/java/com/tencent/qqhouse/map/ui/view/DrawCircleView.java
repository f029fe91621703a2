/*
 * A full-screen view that lets the user draw one closed freehand shape with a finger. Touch events
 * extend a Path and record every sampled point, while a dirty rectangle spanning the latest
 * segment limits each redraw. On finger lift or cancel the path is closed, and touches are ignored
 * until reset. Every draw after that hands the collected points to the PathPointsCallback.
 */
package com.tencent.qqhouse.map.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.map.callback.PathPointsCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制圈的背景
 *
 */
public class DrawCircleView extends View {

    /**
     * Screen points in touch order, including the down point, historical move samples and the up
     * point; handed to the callback once drawing finishes.
     */
    private List<Point> points;
    private Paint paint;
    private Path path;
    /**
     * Position of the previous handled event, used as one corner of the dirty rectangle.
     */
    private float startX;
    private float startY;
    private final RectF rect;
    private boolean finished;
    private PathPointsCallback drawListener;
    private int strokeWidth;

    public void setIDrawCircleListener(PathPointsCallback drawListener) {
        this.drawListener = drawListener;
    }

    public DrawCircleView(Context context) {
        super(context);
        points = new ArrayList<Point>();
        paint = new Paint();
        rect = new RectF();
        // Stroke width is 3dp converted and truncated to whole pixels, e.g. 6 at a display density
        // of 2.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        init();
    }

    public DrawCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        points = new ArrayList<Point>();
        paint = new Paint();
        rect = new RectF();
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        init();
    }

    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        points = new ArrayList<Point>();
        paint = new Paint();
        rect = new RectF();
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        init();
    }

    private void init() {
    	setBackgroundResource(R.drawable.bg_map_draw_screen_lock);
        initPaint();
        path = new Path();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getDrawCircleLineColor());
        paint.setStrokeWidth(strokeWidth);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Once finished, every event returns false so the touch is not consumed here.
        if (!finished) {
            int action = event.getActionMasked();
            float x = event.getX();
            float y = event.getY();
            handled = true;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
            // 使用当前x,y值开始一段新的路径
                path.moveTo(x, y);
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 重新绘制，使圆跟着手指
                updateRect(x, y);
                // 获取当前触摸事件的历史值
                final int historySize = event.getHistorySize();
                // Android batches intermediate move samples into one event. Adding each sample to
                // the path and the point list keeps fast strokes smooth and makes the dirty
                // rectangle large enough to cover them.
                for (int i = 0; i < historySize; i++) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);

                    expandRect(historicalX, historicalY);
                    path.lineTo(historicalX, historicalY);

                    points.add(new Point((int) historicalX, (int) historicalY));
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 封闭路径
                updateRect(x, y);
                path.lineTo(x, y);
                path.close();
                finished = true;
                break;
            default:
                // Other actions, such as extra pointers, are not consumed and trigger no redraw.
                return false;
            }
            // Only the dirty rectangle is redrawn, padded by half the stroke width so the line's
            // outer edge is included; with a 6px stroke the pad is 3px on each side.
            invalidate((int) (rect.left - strokeWidth / 2), (int) (rect.top - strokeWidth / 2),
                    (int) (rect.right + strokeWidth / 2), (int) (rect.bottom + strokeWidth / 2));
            startX = x;
            startY = y;
            points.add(new Point((int) x, (int) y));
        }
        return handled;
    }
    
    /**
     * 扩大圆得大小
     */
    private void expandRect(float x, float y) {
        // Grows the rectangle to include a point; a point already inside changes nothing.
        if (x < rect.left) {
            rect.left = x;
        } else if (x > rect.right) {
            rect.right = x;
        }

        if (y < rect.top) {
            rect.top = y;
        } else if (y > rect.bottom) {
            rect.bottom = y;
        }

    }

    /**
     * 更新圆得大小
     */
    private void updateRect(float x, float y) {
        // Resets the rectangle to the box between the previous point and this one, e.g. previous
        // (10,20) and current (5,40) give left 5, right 10, top 20, bottom 40.
        rect.left = Math.min(startX, x);
        rect.right = Math.max(startX, x);
        rect.top = Math.min(startY, y);
        rect.bottom = Math.max(startY, y);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 以当前所有的点来绘制路径
        canvas.drawPath(path, paint);
        // The callback fires on every draw after finishing, not once, and receives the live points
        // list that reset later clears.
        if (finished && drawListener != null) {
            drawListener.onPointsReady(points);
        }
    }

    /**
     * 重置背景
     */
    public void reset() {
        // 重置路径
        path.reset();
        // 重置点
        points.clear();
        // Clearing finished re-enables touch handling for a new shape.
        finished = false;
    }

    public int getDrawCircleWitdh() {
        return strokeWidth;
    }

    public int getDrawCircleLineColor() {
        return Color.parseColor("#FF17B3D5");
    }
    
    public int getDrawCircleFillColor() {
        return Color.parseColor("#7517B3D5");
    }
}
