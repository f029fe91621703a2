/*
 * An ImageView that fits a bitmap inside itself and lets the user pan, fling, pinch-zoom and
 * double-tap-zoom it, all by editing one Matrix, drawMatrix. onMeasure fits the image and derives
 * margins, content size and scroll range. The touch listener or ScaleListener then posts scales
 * and translations onto the matrix, reads its translation back through readMatrixValues, clamps it
 * with translateBounded or centerImage, and refreshes the edge flags that onInterceptDown and
 * onInterceptMove test. A single tap is delivered 300 ms late through a handler message, and the
 * image loader's CloseableReference is handed back to ImageLoader on detach or recycle.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.listener.TouchInterceptor;
import com.tencent.qqhouse.utils.WeakHandler;

import java.lang.ref.WeakReference;

/**
 * <br>类描述: 可缩放图片的控件，亦可以作为ImageView用
 */
public class TouchImageView extends ImageView implements ImageLoadCallback, TouchInterceptor {

    /** 控件的索引 **/
    private int indexInParent = -1;
    /** 是否正在显示默认图片 **/
    private boolean showingDefault = true;
    /** 图片数据 **/
    private Bitmap bitmap = null;
    /** 默认图片，首次需要时解码 **/
    private Bitmap defaultBitmap = null;

    /**
     * Taken from the measure spec sizes in onMeasure; zero until the first measure pass.
     */
    private float viewWidth, viewHeight;
    /**
     * Cached copy of drawMatrix's translation, refreshed only by readMatrixValues, so it goes
     * stale after any postScale or postTranslate until re-read.
     */
    private float translateX, translateY;
    /**
     * Half the empty space left on each side when the image is fitted at scale 1; e.g. a 1000x500
     * bitmap in a 1080x1920 view fits at 1.08, giving horizontal 0 and vertical (1920-540)/2 =
     * 690.
     */
    private float horizontalMargin, verticalMargin;
    /**
     * Size of the fitted image in view pixels at scale 1, i.e. the view size minus both margins
     * (1080x540 in the example above).
     */
    private float contentWidth, contentHeight;
    /**
     * Zoom relative to the fitted size; onMeasure sets it to 1 and the pinch paths keep it within
     * minScale..maxScale.
     */
    private float currentScale;
    private float minScale;
    private float maxScale;
    /**
     * Finger distance at the last accepted step of the fallback pinch path, which runs only when
     * no ScaleGestureDetector exists.
     */
    private float lastSpan;
    /**
     * How far the translation may go below zero; equals zoomed content size minus view size, so at
     * scale 3 with zero margin in a 1080-wide view it is 3240-1080 = 2160, and it turns negative
     * when the content is smaller than the view.
     */
    private float maxScrollX, maxScrollY;
    /**
     * Pixel size of the last non-null bitmap; onMeasure divides the view size by these.
     */
    private float imageWidth, imageHeight;

    /**
     * The one transform applied to the image; every gesture posts onto it and setImageMatrix
     * pushes it to the view.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Nine-slot buffer reused by readMatrixValues and ScaleListener, so reads do not allocate.
     */
    private float[] matrixValues;

    /**
     * Lets the first intercept call compute edge flags once, before any pan or zoom has set them.
     */
    private boolean edgesInitialized = false;
    /** 默认手势；移动手势；缩放手势 **/
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    /**
     * Holds NONE, DRAG or ZOOM: DRAG on first finger down, ZOOM on a second finger or scale begin,
     * NONE on pointer up or final up.
     */
    private int touchMode = 0;
    private PointF lastTouchPoint = new PointF();
    private PointF startMidPoint = new PointF();
    private PointF downPoint = new PointF();
    /**
     * Last move delta; onDraw multiplies it by flingSpeed for each fling step.
     */
    private PointF flingVector;
    private float flingSpeed;
    private long lastTapTime;
    /**
     * Time of the previous drag move, used as the divisor base for flingSpeed.
     */
    private long lastFlingTime;
    // fling
    private boolean flinging;

    private Context context;
    // UI线程相关
    private WeakHandler clickHandler = null;
    /**
     * Kept here rather than passed to View, so only ClickHandler calls it, after the tap delay.
     */
    private OnClickListener onClickListener;
    // 是否可以缩放到原始图片大小
    private boolean zoomToOriginal = false;
    // 用户滑动过程中到达边缘的标记
    public boolean atLeftEdge = false;
    public boolean atTopEdge = false;
    public boolean atRightEdge = false;
    public boolean atBottomEdge = false;
    /**
     * Last reference from the loader or setCloseableReference; releaseReference hands it to
     * ImageLoader.
     */
    private com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference;
    /**
     * Once set by recycle, onImageLoaded releases results instead of displaying them.
     */
    private boolean recycled = false;
    //缩放监听器
    private Object scaleDetector;

    /**
     * Each constructor forces the view clickable and runs init, which installs the gesture
     * listener.
     */
    public TouchImageView(Context context) {
        super(context);
        super.setClickable(true);
        this.context = context;
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setClickable(true);
        this.context = context;
        init();
    }

    /**
     * 设置是否可以缩放到原始图片大小
     * 
     * @param zoomToOriginal
     *            如果为true，则可缩放到图片原始大小
     */
    public void setZoomToOriginalSize(boolean zoomToOriginal) {
        this.zoomToOriginal = zoomToOriginal;
    }

    /**
     * Resets gesture state, creates the click handler and installs the touch listener; may be
     * called again, since it is protected.
     */
    protected void init() {
        flingVector = new PointF(0, 0);
        flingSpeed = 0;
        lastFlingTime = lastTapTime = 0;
        flinging = false;
        clickHandler = new WeakHandler(new ClickHandler(this) );
        currentScale = minScale = 1f;
        maxScale = 3f;
        lastSpan = 1f;
        // Placeholder transform only; onMeasure replaces it with setScale before the image is laid
        // out.
        drawMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(drawMatrix);
        // At construction showingDefault still holds its initial true, so CENTER_INSIDE is chosen
        // until setImageBitmap gets a real image.
        if (showingDefault) {
            setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        } else {
            setScaleType(android.widget.ImageView.ScaleType.MATRIX);
        }
        // Returning false from onTouch lets the view's own onTouchEvent still run after this
        // listener.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEventWrapper wrappedEvent = MotionEventWrapper.wrap(event);
                // Handle touch events here...
                if (scaleDetector != null) {
                    ((ScaleGestureDetector) scaleDetector).onTouchEvent(event);
                }
                // Refreshes translateX/Y so the clamping below works from the matrix as it stands
                // now.
                readMatrixValues();
                PointF currentTouchPoint = new PointF(wrappedEvent.getX(), wrappedEvent.getY());
                try {
                    switch (wrappedEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A new touch stops any fling that onDraw is still animating.
                        flinging = false;
                        savedMatrix.set(drawMatrix);
                        lastTouchPoint.set(wrappedEvent.getX(), wrappedEvent.getY());
                        downPoint.set(lastTouchPoint);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        flinging = false;
                        if (touchMode == DRAG) {
                            // ...单指滑动...
                            float dx = currentTouchPoint.x - lastTouchPoint.x;
                            float dy = currentTouchPoint.y - lastTouchPoint.y;
                            long now = System.currentTimeMillis();
                            // Distance moved over milliseconds since the previous move, damped by
                            // 0.94; e.g. 30 px in 15 ms gives 2 x 0.94 = 1.88.
                            flingSpeed = (float) distance(currentTouchPoint, lastTouchPoint) / (now - lastFlingTime) * 0.94f;
                            lastFlingTime = now;
                            // ...做移动变换
                            translateBounded(dx, dy);
                            // Saved so that after ACTION_UP onDraw keeps moving the image in the
                            // last drag direction.
                            flingVector.set(dx, dy);
                            lastTouchPoint.set(currentTouchPoint.x, currentTouchPoint.y);
                        } else if (scaleDetector == null) {
                            // The fallback pinch never zooms the placeholder image.
                            if (touchMode == ZOOM && !showingDefault) {
                                float span = getSpan(wrappedEvent);
                                // 双指滑动时，会出现多个MOVE，但此时有的多指
                                // 还未结束，getpointerCount()返回还是原来的
                                // 数目，直接取getx(),returny()会报数组越界
                                if (event.getPointerCount() >= 2) {
                                    // Only span changes from 10 to 50 px are taken; lastSpan is
                                    // not updated on a rejected step, so small changes add up
                                    // until they pass 10, while sudden jumps are dropped.
                                    if (10.0f > Math.abs(lastSpan - span) || Math.abs(lastSpan - span) > 50f) {
                                        // 为了解决双指缩放时，在图片周围徘徊
                                        // 需要过滤一些不当操作!
                                        break;
                                    }
                                    // ...双指缩放...
                                    float scale = span / lastSpan;
                                    lastSpan = span;
                                    float oldScale = currentScale;
                                    // ...更新当前缩放
                                    currentScale *= scale;
                                    // On hitting a bound the ratio is recomputed so the matrix
                                    // lands exactly on it; e.g. 2.8 x 1.1 = 3.08 clamps to 3, so
                                    // scale becomes 3/2.8 ≈ 1.071.
                                    if (currentScale > maxScale) {
                                        currentScale = maxScale;
                                        scale = maxScale / oldScale;
                                    } else if (currentScale < minScale) {
                                        currentScale = minScale;
                                        scale = minScale / oldScale;
                                    }
                                    // ...更新最大滚动范围
                                    updateScrollRange();
                                    // While either zoomed axis still fits inside the view, zoom
                                    // pivots on the view centre and the image is re-centred when
                                    // shrinking; otherwise it pivots on the fingers' midpoint.
                                    if (contentWidth * currentScale <= viewWidth
                                            ||  contentHeight * currentScale <= viewHeight) {
                                        drawMatrix.postScale(scale, scale, viewWidth/2, viewHeight/2);
                                        if (scale < 1f) {
                                            readMatrixValues();
                                            if (scale < 1) {
                                                centerImage();
                                            }
                                        }
                                    } else {
                                        // ...根据双指焦点做双指缩放
                                        PointF midpoint = getMidPoint(wrappedEvent);
                                        drawMatrix.postScale(scale, scale, midpoint.x, midpoint.y);
                                        readMatrixValues();
                                        if (scale < 1f) {
                                            // When shrinking about the midpoint, pulls each
                                            // translation back into -maxScroll..0 so no gap opens
                                            // at an edge.
                                            if (translateX < -maxScrollX) {
                                                drawMatrix.postTranslate(-(translateX + maxScrollX), 0);
                                            } else if (translateX > 0) {
                                                drawMatrix.postTranslate(-translateX, 0);
                                            }
                                            if (translateY < -maxScrollY) {
                                                drawMatrix.postTranslate(0, -(translateY + maxScrollY));
                                            } else if (translateY > 0) {
                                                drawMatrix.postTranslate(0, -translateY);
                                            }
                                        }
                                    }
                                    updateEdgeFlags();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lets onDraw keep moving the image with the saved fling vector and speed.
                        flinging = true;
                        touchMode = NONE;
                        // 是否为点击事件
                        int xDiff = (int) Math.abs(wrappedEvent.getX() - downPoint.x);
                        int yDiff = (int) Math.abs(wrappedEvent.getY() - downPoint.y);
                        // 如果手指抬起和抬下的坐标差小于10，则认定为点击事件
                        if (xDiff < 10 && yDiff < 10) {
                            // ...判断点击时间差
                            long thisTapTime = System.currentTimeMillis();
                            // Two taps within 600 ms form a double tap.
                            if (thisTapTime - lastTapTime <= 600) {
                                // ...双击事件发生...
                                clickHandler.removeMessages(0);
                                // At the fitted size the double tap zooms to maxScale about the
                                // tap point; at any other scale it goes back to minScale about the
                                // view centre.
                                if (currentScale == 1) {
                                    // ...双击放大
                                    float scale = maxScale / currentScale;
                                    drawMatrix.postScale(scale, scale, downPoint.x, downPoint.y);
                                    currentScale = maxScale;
                                } else {
                                    // ...双击缩小
                                    drawMatrix.postScale(minScale / currentScale, minScale / currentScale, viewWidth / 2, viewHeight / 2);
                                    currentScale = minScale;
                                }
                                updateScrollRange();
                                // Zero move that still clamps the new translation into range.
                                translateBounded(0, 0);
                                // Cleared so a third quick tap starts a new double tap rather than
                                // ending one.
                                lastTapTime = 0;
                            } else {
                                // 单击事件发生
                                lastTapTime = thisTapTime;
                                // The click fires 300 ms later unless a second tap removes it
                                // first.
                                clickHandler.sendEmptyMessageDelayed(0, 300);
                            }
                            // ...居中图片
                            if (currentScale == minScale) {
                                centerImage();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Ends the zoom, and a zero speed keeps the pinch from turning into a
                        // fling.
                        touchMode = NONE;
                        flingSpeed = 0;
                        savedMatrix.set(drawMatrix);
                        // Taken from the event that is still reporting both pointers, so the next
                        // span ratio starts from here.
                        lastSpan = getSpan(wrappedEvent);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastSpan = getSpan(wrappedEvent);
                        // Two fingers 10 px apart or less do not start a zoom.
                        if (lastSpan > 10f) {
                            // ...双指缩放
                            savedMatrix.set(drawMatrix);
                            setMidPoint(startMidPoint, wrappedEvent);
                            touchMode = ZOOM;
                        }
                        break;
                    }
                    // Pushes the updated matrix; the redraw also runs any fling step in onDraw.
                    setImageMatrix(drawMatrix);
                    invalidate();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Returns the image to its fitted, centred state and drops the click listener.
     */
    public void release() {
        resetZoom();
        this.onClickListener = null;
    }

    /**
     * Scales back to minScale about the view centre, then clamps and re-centres, pushing the
     * matrix straight away.
     */
    public void resetZoom() {
        readMatrixValues();
        drawMatrix.postScale(minScale / currentScale, minScale / currentScale, viewWidth / 2, viewHeight / 2);
        currentScale = minScale;
        updateScrollRange();
        translateBounded(0, 0);
        centerImage();
        setImageMatrix(drawMatrix);
        invalidate();
    }

    public boolean isAtMinScale() {
        // True only with no gesture under way (touchMode NONE) and the image at its fitted size.
        return touchMode == 0 && currentScale == minScale;
    }

    public boolean isScaling() {
        return touchMode == ZOOM;
    }

    /**
     * Each frame moves the image by flingVector times flingSpeed and decays the speed by 0.94; a
     * step of 30 px shrinks below 0.1 px after about 92 frames, which ends the fling.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flinging) {
            float dx = flingVector.x * flingSpeed;
            float dy = flingVector.y * flingSpeed;
            // A positive step bigger than the view on either axis is dropped without moving.
            if (dx > viewWidth || dy > viewHeight) {
                return;
            }
            flingSpeed *= 0.94f;
            if (Math.abs(dx) < 0.1 && Math.abs(dy) < 0.1) {
                return;
            }
            translateBounded(dx, dy);
            // Setting a changed matrix makes ImageView invalidate, which brings the next onDraw
            // and the next fling step.
            setImageMatrix(drawMatrix);
        }

    }
    
    /**
     * Zoomed content narrower than the view can move only vertically, shorter content only
     * horizontally, otherwise both ways, each axis clamped to -maxScroll..0; e.g. translateX
     * -2100, maxScrollX 2160, dx -100 becomes dx -60, landing at -2160.
     */
    private void translateBounded(float dx, float dy) {
        float thisWidth = (float) Math.round(contentWidth * currentScale);
        float thisHeight = (float) Math.round(contentHeight * currentScale);
        // ...更新移动控制标记
        readMatrixValues();
        if (thisWidth < this.viewWidth) {
            if (translateY + dy > 0) {
                dy = -translateY;
                dx = 0;
            } else if (translateY + dy < -this.maxScrollY) {
                dy = -(translateY + this.maxScrollY);
                dx = 0;
            } else {
                dx = 0;
            }
        } else if (thisHeight < this.viewHeight) {
            if (translateX + dx > 0) {
                dx = -translateX;
                dy = 0;
            } else if (translateX + dx < -this.maxScrollX) {
                dx = -(translateX + this.maxScrollX);
                dy = 0;
            } else {
                dy = 0;
            }
        } else {
            if (translateX + dx > 0) {
                dx = -translateX;
            } else if (translateX + dx < -this.maxScrollX) {
                dx = -(translateX + this.maxScrollX);
            }

            if (translateY + dy > 0) {
                dy = -translateY;
            } else if (translateY + dy < -this.maxScrollY) {
                dy = -(translateY + this.maxScrollY);
            }
        }
        this.drawMatrix.postTranslate(dx, dy);
        this.updateEdgeFlags();
    }
    
    /**
     * Left edge when translateX is zero or above; right edge when wide content's right side is
     * within 10 px of the view's, or for narrow content when -translateX plus its width stays
     * within the view; top when translateY is above -10; bottom when the content's bottom is
     * within 10 px of the view's.
     */
    private void updateEdgeFlags() {
        this.readMatrixValues();
        float thisWidth = (float) Math.round(contentWidth * currentScale);
        float thisHeight = (float) Math.round(contentHeight * currentScale);
        atBottomEdge = false;
        atTopEdge = false;
        atRightEdge = false;
        atLeftEdge = false;
        float trueX = -translateX;
        if (trueX <= 0) {
            atLeftEdge = true;
        }

        if ((thisWidth >= viewWidth && (translateX + thisWidth - viewWidth < 10))
                || (thisWidth <= viewWidth && (trueX + thisWidth) <= viewWidth)) {
            atRightEdge = true;
        }
        float trueY = -translateY;
        if (trueY < 10) {
            atTopEdge = true;
        }

        if (Math.abs(trueY + viewHeight - thisHeight) < 10) {
            atBottomEdge = true;
        }
    }
 
    private void updateScrollRange() {
        // Equals contentWidth times currentScale minus viewWidth, since contentWidth is viewWidth
        // less both margins.
        maxScrollX = viewWidth * currentScale - viewWidth - 2 * horizontalMargin * currentScale;
        maxScrollY = viewHeight * currentScale - viewHeight - 2 * verticalMargin * currentScale;
    }
    
    private void readMatrixValues() {
        drawMatrix.getValues(matrixValues);
        translateX = matrixValues[Matrix.MTRANS_X];
        translateY = matrixValues[Matrix.MTRANS_Y];
    }
    
    /**
     * Moves the translation to -maxScroll/2 on each axis, which centres the content; e.g. vertical
     * content 1620 px in a 1920 view gives maxScrollY -300 and translateY 150. Relies on
     * translateX/Y already being read.
     */
    private void centerImage() {
        if (Math.abs(translateX + maxScrollX / 2) > 0.5f) {
            drawMatrix.postTranslate(-(translateX + maxScrollX / 2), 0);
        }
        if (Math.abs(translateY + maxScrollY / 2) > 0.5f) {
            drawMatrix.postTranslate(0, -(translateY + maxScrollY / 2));
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
            bitmap = bm;
            if (defaultBitmap == null) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gallery_default_image);
            }
            showingDefault = (bitmap == defaultBitmap || (Build.VERSION.SDK_INT >= 12 && defaultBitmap != null && bitmap.sameAs(defaultBitmap)));
            if (!showingDefault && android.os.Build.VERSION.SDK_INT >= 8) {
                // 2.2以下不支持这个控件的JAR包
                scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            }
            if (showingDefault) {
                this.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            } else {
                this.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
            }
        }
    }
    
    /**
     * Last non-null bitmap passed to setImageBitmap.
     */
    public Bitmap getImageBitmap() {
        return bitmap;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        float drawScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        drawMatrix.setScale(drawScale, drawScale);
        this.setImageMatrix(drawMatrix);
        currentScale = 1;

        verticalMargin = viewHeight - drawScale * imageHeight;
        horizontalMargin = viewWidth - drawScale * imageWidth;
        verticalMargin = verticalMargin / 2;
        horizontalMargin = horizontalMargin / 2;
        drawMatrix.postTranslate(horizontalMargin, verticalMargin);
        this.contentWidth = viewWidth - (horizontalMargin * 2);
        this.contentHeight = viewHeight - (verticalMargin * 2);
        updateScrollRange();
        setImageMatrix(drawMatrix);
    }

    private double distance(PointF a, PointF b) {
        return Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
    }

    /**
     * Straight-line distance between pointers 0 and 1, so the event must report two pointers.
     */
    private float getSpan(MotionEventWrapper event) {
        float x = event.getXAt(0) - event.getXAt(1);
        float y = event.getYAt(0) - event.getYAt(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point; getMidPoint below returns a new point instead.
     */
    private void setMidPoint(PointF point, MotionEventWrapper event) {
        float x = event.getXAt(0) + event.getXAt(1);
        float y = event.getYAt(0) + event.getYAt(1);
        point.set(x / 2, y / 2);
    }

    private PointF getMidPoint(MotionEventWrapper event) {
        float x = event.getXAt(0) + event.getXAt(1);
        float y = event.getYAt(0) + event.getYAt(1);
        return new PointF(x / 2, y / 2);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }
 
    public OnClickListener getOnClickListener() {
        return this.onClickListener;
    }

    public void setCurrentView(TouchInterceptor touchInterceptor) {
    }

    public TouchInterceptor getCurrentView() {
        return null;
    }

    public void setIndexInParent(int index) {
        indexInParent = index;
    }

    @Override
    public int getIndexInParent() {
        return indexInParent;
    }

    @Override
    public boolean onInterceptDown(MotionEvent event) {
        if (!edgesInitialized) {
            updateEdgeFlags();
            edgesInitialized = true;
        }
        boolean intercept = this.isScaling() || this.isAtMinScale();
        if (!intercept) {
            if (!this.atRightEdge) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptMove(MotionEvent event) {
        if (!edgesInitialized) {
            updateEdgeFlags();
            edgesInitialized = true;
        }

        boolean intercept = this.isScaling() || this.isAtMinScale();
        if (!intercept) {
            if (!this.atLeftEdge) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Detector-driven pinch: takes the detector's scale factor, clamps it as the fallback path
     * does, and recomputes the scroll range inline before applying it.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            float oldScale = currentScale;
            currentScale *= scale;
            if (currentScale > maxScale) {
                currentScale = maxScale;
                scale = maxScale / oldScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scale = minScale / oldScale;
            }
            maxScrollX = viewWidth * currentScale - viewWidth - 2 * horizontalMargin * currentScale;
            maxScrollY = viewHeight * currentScale - viewHeight - 2 * verticalMargin * currentScale;
            // Pivots on the view centre while either zoomed axis fits the view; when shrinking,
            // clamps only the vertical translation if the content is narrower than the view,
            // otherwise only the horizontal one.
            if (contentWidth * currentScale <= viewWidth ||  contentHeight * currentScale <= viewHeight) {
                // 从原图计算出的宽高小于所占view的宽高时，是以其中心为中心来缩放
                drawMatrix.postScale(scale, scale, viewWidth/2, viewHeight/2);
                if (scale < 1f) {
                    drawMatrix.getValues(matrixValues);
                    float currentX = matrixValues[2];
                    float currentY = matrixValues[5];
                    if (scale < 1) {
                        if (Math.round(contentWidth * currentScale) < viewWidth) {
                            if(currentY < -maxScrollY) {
                                drawMatrix.postTranslate(0, -(currentY + maxScrollY));
                            } else if(currentY > 0) {
                                drawMatrix.postTranslate(0, -currentY);
                            }
                        } else {
                            if (currentX < -maxScrollX) {
                                drawMatrix.postTranslate(-(currentX + maxScrollX), 0);
                            } else if (currentX > 0) {
                                drawMatrix.postTranslate(-currentX, 0);
                            }
                        }
                    }
                }
            } else {
                // 从原始图片计算出的宽高大于等于所占view的宽高时，是根据焦点来缩放
                drawMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                drawMatrix.getValues(matrixValues);
                float currentX = matrixValues[2];
                float currentY = matrixValues[5];
                if (scale < 1f) {
                    if (currentX < -maxScrollX) {
                        drawMatrix.postTranslate(-(currentX + maxScrollX), 0);
                    } else if (currentX > 0) {
                        drawMatrix.postTranslate(-currentX, 0);
                    }

                    if (currentY < -maxScrollY) {
                        drawMatrix.postTranslate(0, -(maxScrollY + currentY));
                    } else if (currentY > 0) {
                        drawMatrix.postTranslate(0, -currentY);
                    }
                }
            }
            updateEdgeFlags();
            return true;
        }
    }

    @Override
    public void onImageLoaded(String url, com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> result) {
        imageReference = result;
        com.facebook.imagepipeline.image.CloseableImage animatedImage = result.get();
        if (!recycled) {
            if (animatedImage != null && animatedImage instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                com.facebook.imagepipeline.image.CloseableBitmap closeableBitmap = (com.facebook.imagepipeline.image.CloseableBitmap) animatedImage;
                this.setImageBitmap(closeableBitmap.getUnderlyingBitmap());
            }
        } else {
            releaseReference();
        }
    }

    @Override
    public void onImageFailed(String url) {
    }

    /** Keeps a reference loaded elsewhere, so it is released with the view. */
    public void setCloseableReference(com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> reference) {
        imageReference = reference;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseReference();
    }

    private void releaseReference() {
        if (imageReference != null) {
            ImageLoader.getInstance().releaseReference(imageReference);
        }
    }

    /**
     * Called when the view should stop showing loader results.
     */
    public void recycle() {
        // From now on, results arriving in onImageLoaded are released rather than displayed.
        recycled = true;
        releaseReference();
    }

    /**
     * Holds the view weakly, so a queued click message does not keep a detached view alive; runs
     * performClick and then the listener stored in the view.
     */
    static class ClickHandler implements Handler.Callback {

        private final WeakReference<TouchImageView> viewRef;

        public ClickHandler(TouchImageView view) {
            viewRef = new WeakReference<TouchImageView>(view);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (viewRef.get() != null) {
                viewRef.get().performClick();
                if (viewRef.get().getOnClickListener() != null) {
                    viewRef.get().getOnClickListener().onClick(viewRef.get());
                }
            }
            return true;
        }
    }

}
