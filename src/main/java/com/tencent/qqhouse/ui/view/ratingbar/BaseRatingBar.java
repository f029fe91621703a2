/*
 * Draws five five-pointed stars side by side, each starSize pixels square and starPadding apart,
 * filling as many as the rating rounds to. setRating clamps the value and redraws, and onMeasure
 * sizes the view from star count, size, spacing and padding. onTouchEvent maps the touch x to a
 * star number only when a listener is set, and reports only changes. Touch ratings are always
 * whole numbers from 1 to 5, while setRating accepts fractions from 0 to 5.
 */
package com.tencent.qqhouse.ui.view.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars, the first rating of them filled; a touch sets the rating to the star touched when a
 * listener is set.
 */
public class BaseRatingBar extends View {
    private static final int NUM_STARS = 5;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starSize;
    private int starPadding;
    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 dp converted to pixels once, at construction.
        starSize = (int) (18 * getResources().getDisplayMetrics().density);
        filledPaint.setColor(Color.parseColor("#FFB400"));
        emptyPaint.setColor(Color.parseColor("#D8D8D8"));
    }

    public void setRating(float rating) {
        // Clamps to [0, 5]: 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    public void setStarPadding(int starPadding) {
        this.starPadding = starPadding;
        requestLayout();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2, starSize is 36; with starPadding 8 and no padding, the width is
        // 5*36 + 4*8 = 212 and the height is 36.
        int width = NUM_STARS * starSize + (NUM_STARS - 1) * starPadding + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most constraint from the parent override the desired
        // size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < NUM_STARS; i++) {
            float left = getPaddingLeft() + i * (starSize + starPadding);
            // The rating is rounded, so 2.5 fills three stars and 2.4 fills two.
            drawStar(canvas, left, getPaddingTop(), i < Math.round(rating) ? filledPaint : emptyPaint);
        }
    }

    private void drawStar(Canvas canvas, float left, float top, Paint paint) {
        float r = starSize / 2f;
        float cx = left + r;
        float cy = top + r;
        starPath.reset();
        // The ten points alternate between the outer radius and 0.45 of it, turning 36 degrees
        // each step. Starting at 90 degrees, with y subtracted, puts the first outer tip straight
        // up.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float radius = i % 2 == 0 ? r : r * 0.45f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
        canvas.drawPath(starPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: with starSize 36, starPadding 8 and no padding, a touch at x 100 gives
            // 100/44, truncated to 2, so star 3. The gap after a star counts toward that star. A
            // small negative offset truncates to 0, so it still gives star 1.
            int star = (int) ((event.getX() - getPaddingLeft()) / (starSize + starPadding)) + 1;
            float newRating = Math.max(1, Math.min(NUM_STARS, star));
            // Only changes are applied and reported, so dragging within one star fires the
            // listener once.
            if (newRating != rating) {
                setRating(newRating);
                listener.onRatingChange(this, newRating);
            }
        }
        // Once a listener is set, every event is consumed, so the view keeps receiving the MOVE
        // and UP events of the gesture.
        return true;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }
}
