/*
 * A pull-to-refresh header whose height is set through setHeaderHeight and eased back by countdown
 * timers. canRefresh compares the height with a 65dp threshold. startRelease then eases the header
 * down to that threshold, or to zero if it is below it, and the state moves to refreshing.
 * stopRefresh hides the loading icon, eases the header to zero and calls the StateListener when
 * the timer finishes. The state moves from NONE to RELEASE to REFRESH to STOP, and back to NONE
 * whenever the height reaches zero.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.tencent.qqhouse.R;

public class PullHeadView extends ViewGroup {

    private StateListener stateListener;

    /**
     * Computes (t−1)³+1, which is fast at first and slow at the end: f(0)=0, f(0.5)=0.875 and
     * f(1)=1.
     */
    private static final Interpolator easeOutCubic = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return (t * t * t + 1.0f);
        }
    };

    private static final int STATE_NONE = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESH = 2;
    private static final int STATE_STOP = 3;
    /**
     * Upper limit, in milliseconds, for every collapse animation.
     */
    private final static int ANIM_DURATION = 350;

    private ImageView refreshImage;
    private ScaleAnimation shrinkAnim;
    private AnimationDrawable loadingAnim;
    /**
     * 65dp in pixels; heights at or above it let canRefresh return true. At density 3 it is 195px,
     * and maxHeight is 360px.
     */
    private int refreshThreshold;
    private int headerHeight;
    private int releaseHeight;
    private int maxHeight;
    private int distance;
    private HeaderTimer releaseTimer;
    private HeaderTimer pullTimer;
    int state = STATE_NONE;
    private boolean suppressCheck = false;
    /**
     * -1 means no pending notification. stopRefresh sets it, and the finishing timer clears it and
     * calls onRefreshed once.
     */
    private int pendingState = -1;

    public PullHeadView(Context context) {
        super(context);
        initViews(context);
    }

    public PullHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PullHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        float densityScale = context.getResources().getDisplayMetrics().density;
        float density = 120.0f * densityScale;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 120dp at density 1.5 gives
        // 180.
        maxHeight = (int) (density + 0.5f);
        density = 65.0f * densityScale;
        refreshThreshold = (int) (density + 0.5f);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_pull_head, this, true);
        refreshImage = (ImageView) findViewById(R.id.img_refresh);
        refreshImage.setImageResource(R.drawable.qq_run_anim);
        loadingAnim = (AnimationDrawable) refreshImage.getDrawable();

        // Shrinks the icon from full size to nothing around its centre.
        shrinkAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setInterpolator(context, android.R.anim.accelerate_interpolator);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected void onLayout(boolean b, int i, int i2, int i3, int i4) {
        View child = getChildView();
        if (child != null) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int height = getMeasuredHeight();
            // The child is bottom-aligned, so while the header is shorter than the child only the
            // child's lower part is inside the header's bounds.
            child.layout(0, height - childHeight, childWidth, height);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        int specSize = MeasureSpec.getSize(i);

        if (headerHeight < 0) {
            headerHeight = 0;
        }

        // The width comes from the parent's spec, and the height is always headerHeight, with
        // negative values clamped to 0.
        setMeasuredDimension(specSize, headerHeight);
        View child = getChildView();
        if (child != null) {
            // The child is measured with the parent's own specs, not limited to the header height.
            child.measure(i, i2);
        }
    }

    /**
     * Eases the header from its current height down by distance. For example, with a threshold of
     * 195px, a height of 300 gives a distance of 105, a duration of 315ms and an end height of
     * 195. A height of 150 gives a distance of 150, a duration of 350ms after the cap, and an end
     * height of 0.
     */
    public void startRelease() {
        state = STATE_RELEASE;
        releaseHeight = headerHeight;
        distance = releaseHeight - refreshThreshold;
        if (distance < 0) {
            distance = releaseHeight;
        }
        // Three milliseconds per pixel, capped at ANIM_DURATION.
        int duration = distance * 3;
        duration = duration > ANIM_DURATION ? ANIM_DURATION : duration;
        pullTimer = new HeaderTimer(duration);
        pullTimer.begin();
    }

    /**
     * While refreshing, the icon shrinks over 150ms and the header collapses after that delay; in
     * any other state it collapses at once. Each collapse eases the header to 0 at 4ms per pixel,
     * capped at 350ms. The pull timer is cancelled so that the two timers don't both set the
     * height.
     */
    public void stopRefresh(final int nextState) {
        if (state == STATE_REFRESH) {
            state = STATE_STOP;
            //change image by anim
            shrinkAnim.setDuration(150);
            refreshImage.startAnimation(shrinkAnim);
            if (loadingAnim != null && loadingAnim.isRunning()) {
                loadingAnim.stop();
            }
            refreshImage.setVisibility(View.GONE);
            //delay 150ms before pulling up the head view
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseHeight = headerHeight;
                    distance = releaseHeight;
                    int duration = distance * 4;
                    duration = duration > ANIM_DURATION ? ANIM_DURATION : duration;
                    pendingState = nextState;
                    if (pullTimer != null) {
                        pullTimer.cancel();
                    }
                    releaseTimer = new HeaderTimer(duration);
                    releaseTimer.begin();
                }
            }, 150);
        } else {
            releaseHeight = headerHeight;
            distance = releaseHeight;
            int duration = distance * 4;
            duration = duration > ANIM_DURATION ? ANIM_DURATION : duration;
            pendingState = nextState;
            if (pullTimer != null) {
                pullTimer.cancel();
            }
            releaseTimer = new HeaderTimer(duration);
            releaseTimer.begin();
        }
    }

    /**
     * When suppressCheck is set, one call returns true and clears it. Otherwise the height must
     * reach the threshold: with 195px, a height of 194 gives false and 195 gives true.
     */
    public boolean canRefresh() {
        if (suppressCheck) {
            suppressCheck = false;
            return true;
        } else if (headerHeight - refreshThreshold < 0) {
            return false;
        } else {
            return true;
        }
    }

    public interface StateListener {
        public void onRefreshed();
    }

    /**
     * Returns the child only when there is exactly one, so measure and layout skip children
     * otherwise.
     */
    private View getChildView() {
        return getChildCount() == 1 ? getChildAt(0) : null;
    }

    /**
     * A repeated zero is ignored, so the reset runs once per collapse. Heights above maxHeight are
     * dropped and the old height is kept. The first accepted height after startRelease moves
     * RELEASE to REFRESH.
     */
    public void setHeaderHeight(int height) {
        if (!(headerHeight == height && height == 0)) {
            if (height <= maxHeight) {
                headerHeight = height;
                if (state == STATE_NONE) {
                    refreshImage.setVisibility(View.VISIBLE);
                } else if (state == STATE_RELEASE) {
                    state = STATE_REFRESH;
                    refreshImage.setVisibility(View.VISIBLE);
                }
                requestLayout();
                // Reaching zero resets the state and starts the loading animation again, ready for
                // the next pull.
                if (height == 0) {
                    state = STATE_NONE;
                    if (loadingAnim != null && !loadingAnim.isRunning()) {
                        loadingAnim.start();
                    }
                }
            }
        }
    }

    /**
     * Ticks every 15ms. Each tick takes the height from the real elapsed time, not from the
     * milliseconds remaining.
     */
    private class HeaderTimer extends CountDownTimer {
        private long startTime;
        private float invDuration;

        public HeaderTimer(long i) {
            super(i, 15);
            // Turns elapsed milliseconds into a fraction of the duration, so 175ms of 350ms gives
            // 0.5.
            invDuration = 1 / (float) i;
        }

        public void begin() {
            startTime = AnimationUtils.currentAnimationTimeMillis();
            start();
        }

        @Override
        public void onFinish() {
            if (pendingState != -1) {
                pendingState = -1;
                // The listener is notified before the final height is applied.
                if (stateListener!=null) {
                    stateListener.onRefreshed();
                }
            }
            // Sets the exact end height, because the last tick may stop short of the full eased
            // distance.
            setHeaderHeight(releaseHeight - distance);
        }

        @Override
        public void onTick(long l) {
            long normalizedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
            float newTime = (int) normalizedTime * invDuration;
            float easedTime = easeOutCubic.getInterpolation(newTime);
            // With releaseHeight 300, distance 105 and an eased time of 0.875, the height becomes
            // (int)(300 − 91.875), which is 208.
            int currentHeight = (int) (releaseHeight - easedTime * distance);
            setHeaderHeight(currentHeight);
        }
    }
}
