/*
 * Draws a two-state toggle as a gray track covered by the configured color, whose alpha follows
 * the thumb position, plus a white thumb, in a rectangular or rounded shape. Each measure pass
 * sizes the view and then lays out the thumb's off and on positions, so thumbX, alpha and
 * basePosition are only set after the first onMeasure. Touch drags move the thumb between those
 * two positions. On release or cancel an animation carries it to one end, and isOpen changes and
 * the listener is told only when that animation ends. setState and restored instance state set
 * isOpen directly, without animating.
 */
package com.tencent.qqhouse.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.qqhouse.AppStyleables;

public class SlideSwitch extends View {
    private static final int DEFAULT_COLOR = Color.parseColor("#ff00ee00");
    private int color;
    private boolean isOpen;
    private int shapeType = 2;    //1：矩形,2:椭圆形
    private Paint paint;
    private Rect bounds;
    private RectF backgroundRect;
    private RectF knobRectF;
    private Rect knobRect;
    private SlideListener slideListener;
    private int offPosition;   //thumb position when switched off
    private int onPosition;    //thumb position when switched on
    /**
     * Thumb position where the current drag started; each move adds the finger offset to it.
     */
    private int basePosition = 2;
    private int alpha;//alpha's range from 0 to 255
    /**
     * Raw screen X at ACTION_DOWN, so the offset does not depend on where the view sits.
     */
    private int downX;
    private int moveX;
    private int dragOffset = 0;
    /**
     * Left edge of the thumb in view pixels, kept between offPosition and onPosition.
     */
    private int thumbX;
    private boolean slideable = true;


    public SlideSwitch(Context context) {
        this(context, null);
    }


    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indices 0, 1 and 2 are read as color, initial state and shape, so they must match the
        // order of the styleable array.
        TypedArray array = context.obtainStyledAttributes(attrs, AppStyleables.NavigationBarStyleable.SlideSwitch);
        color = array.getColor(0, DEFAULT_COLOR);
        isOpen = array.getBoolean(1, false);
        shapeType = array.getInt(2, 2);
        array.recycle();
        initPaint();
    }


    private void initPaint() {
        slideListener = null;
        paint = new Paint();
        paint.setAntiAlias(true);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measure the whole View's size.
        int width = 280;
        int height = 140;
        width = measureDimension(width, widthMeasureSpec);  // measure View's width
        height = measureDimension(height, heightMeasureSpec);  //measure View's height
        // A rounded switch is widened to at least twice its height so the round thumb has room to
        // travel, e.g. height 140 and width 200 becomes 280.
        if (shapeType == 2 && width < height * 2) {
            width = height * 2;
        }
        setMeasuredDimension(width, height);  // set the View's actual width and height
        // Runs on every measure, so the thumb snaps back to the position matching isOpen.
        initLayout();
    }


    /**
     * EXACTLY takes the spec size, AT_MOST the smaller of default and spec (280 with a 200 limit
     * gives 200), and any other mode keeps the default.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }


    private void initLayout() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        backgroundRect = new RectF();
        knobRectF = new RectF();
        knobRect = new Rect();
        bounds = new Rect(0, 0, width, height);
        // A 2-pixel inset on the left, matching the 2-pixel margin the thumb keeps top and bottom.
        offPosition = 2;
        if (shapeType == 1) {
            // The rectangular thumb is half the width, so its on position is the midpoint.
            onPosition = width / 2;
        } else {
            // The round thumb is height-4 wide, so this leaves a 2-pixel right margin: 280 by 140
            // gives 142, and the thumb spans 142 to 278.
            onPosition = width - height + 4 - 2;
        }
        if (isOpen) {
            thumbX = onPosition;
            alpha = 255;
        } else {
            thumbX = 2;
            alpha = 0;
        }
        basePosition = thumbX;
    }


    /**
     * Draws the switch background and its thumb.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shapeType == 1) {
            //draw background
            paint.setColor(Color.GRAY);
            canvas.drawRect(bounds, paint);
            paint.setColor(color);
            paint.setAlpha(alpha);
            // The colored layer is painted over the gray with the thumb-driven alpha, so the color
            // fades in as the thumb moves right.
            canvas.drawRect(bounds, paint);
            knobRect.set(thumbX, 2, thumbX + getMeasuredWidth() / 2 - 2, getMeasuredHeight() - 2);
            // setColor replaces the alpha too, so the thumb is drawn fully opaque.
            paint.setColor(Color.WHITE);
            canvas.drawRect(knobRect, paint);
        } else {
            // Half the height minus the inset, e.g. 140 gives a radius of 68.
            int radius = bounds.height() / 2 - 2;
            paint.setColor(Color.GRAY);
            backgroundRect.set(bounds);
            canvas.drawRoundRect(backgroundRect, radius, radius, paint);
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(backgroundRect, radius, radius, paint);
            // A square thumb of side height-4 starting at thumbX.
            knobRect.set(thumbX, 2, thumbX + (bounds.height() - 4), bounds.height() - 2);
            knobRectF.set(knobRect);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(knobRectF, radius, radius, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With sliding off, touches get the default View handling and the switch does not move.
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                dragOffset = moveX - downX;
                // A local that shadows the field until the clamped value is stored.
                int thumbX = basePosition + dragOffset;
                if (thumbX > onPosition) {
                    thumbX = onPosition;
                }
                if (thumbX < offPosition) {
                    thumbX = offPosition;
                }
                if (thumbX >= offPosition && thumbX <= onPosition) {
                    this.thumbX = thumbX;
                    // Alpha grows linearly with position, e.g. with onPosition 142 a thumb at 71
                    // gives 127 and at 142 gives 255.
                    this.alpha = (int) (thumbX * 255.0F / onPosition);
                    invalidateView();
                }
                break;
            case MotionEvent.ACTION_UP:
                int dX = (int) (event.getRawX() - downX);
                // The release point becomes the base, so the state decision and the animation
                // start both use where the thumb was left.
                basePosition = this.thumbX;
                // Past half of onPosition counts as on, e.g. 80 against 142 means on.
                boolean isOn = basePosition > onPosition / 2;
                if (Math.abs(dX) < 3) {// a tiny movement counts as a tap and toggles the state
                    isOn = !isOn;
                }
                animateSwitch(isOn);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture animates back to the last committed state.
                animateSwitch(isOpen);
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * Animates thumbX from its current value to the target end over 500 ms, redrawing on each
     * frame.
     */
    private void animateSwitch(final boolean on) {
        ValueAnimator animator = ValueAnimator.ofInt(thumbX, on ? onPosition : offPosition);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (Integer) animation.getAnimatedValue();
                alpha = (int) (255.0F * thumbX / onPosition);
                invalidateView();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // State and listener change only at the end, and basePosition moves to that end so
                // the next drag starts there.
                if (on) {
                    isOpen = true;
                    if (slideListener != null) {
                        slideListener.onSwitchOn();
                    }
                    basePosition = onPosition;
                } else {
                    isOpen = false;
                    if (slideListener != null) {
                        slideListener.onSwitchOff();
                    }
                    basePosition = offPosition;
                }
            }
        });
    }


    /**
     * invalidate is used on the main thread and postInvalidate elsewhere, so thumb updates can be
     * requested from any thread.
     */
    private void invalidateView() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }


    /**
     * Sets the switch state from outside and notifies the listener
     */
    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        // Snaps the thumb to the new end without animation, using the last measured size.
        initLayout();
        invalidateView();
        // The listener is called even when the state has not changed.
        if (slideListener != null) {
            if (isOpen) {
                slideListener.onSwitchOn();
            } else {
                slideListener.onSwitchOff();
            }
        }
    }


    /**
     * Set switch shape type, 1:rectangle, 2:ellipse
     */
    public void setShapeType(int shapeType) {
        // Read again only on the next measure and draw; nothing here asks for a new layout.
        this.shapeType = shapeType;
    }


    /**
     * Set the slideable property, the default is true, which accepts slide events.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }


    /**
     * set slide status changing Listener
     */
    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;

    }


    /**
     * Called when an animation ends on a side and from setState.
     */
    public interface SlideListener {
        void onSwitchOn();
        void onSwitchOff();
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only isOpen is restored; the thumb follows on the next measure through initLayout.
            isOpen = bundle.getBoolean("isOpen");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under "instanceState" so restore can unwrap it before
        // passing it on.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isOpen", isOpen);
        return bundle;
    }
}
