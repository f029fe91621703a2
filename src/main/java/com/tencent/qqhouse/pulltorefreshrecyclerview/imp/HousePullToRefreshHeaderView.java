/*
 * Pull-to-refresh header that inflates a layout holding one image, plays a frame animation on that
 * image while the user pulls, and shrinks the image away before the header resets.
 * onHeaderViewCreated has to run before every other hook, because it sets the image, the frame
 * animation and the scale animation that the rest of the hooks use. onBeforeFinish starts a 150 ms
 * shrink, the same length that getBeforeFinishResetDuration reports. onStopLoading stops the
 * frames and clears the shrink, which brings the image back for the next pull.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview.imp;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.tencent.qqhouse.pulltorefreshrecyclerview.AbsPullToRefreshHeaderView;
import com.tencent.qqhouse.pulltorefreshrecyclerview.Resources2;

public class HousePullToRefreshHeaderView extends AbsPullToRefreshHeaderView {

    private static final String TAG = HousePullToRefreshHeaderView.class.getSimpleName();

    private AnimationDrawable loadingAnimation;
    private ImageView refreshImage;
    private ScaleAnimation scaleAnimation;

    public HousePullToRefreshHeaderView(Context context) {
        super(context);
    }

    public HousePullToRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HousePullToRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getHeaderMaxHeightByDP() {
        // Pull limit and loading height are given in dp: the header can be pulled to 120 dp and is
        // held at 65 dp while loading.
        return 120;
    }

    @Override
    protected int getHeaderLoadingHeightByDP() {
        return 65;
    }

    @Override
    protected View getHeaderView() {
        return LayoutInflater.from(getContext()).inflate(Resources2.LayoutResources.pull_to_refresh_recyclerview_view_header_house, this, false);
    }

    @Override
    protected void onHeaderViewCreated(View headerView) {
        refreshImage = (ImageView)headerView.findViewById(Resources2.IdResources.img_refresh);
        refreshImage.setBackgroundResource(Resources2.DrawableResources.pull_to_refresh_recyclerview_qq_run_anim);
        // The cast only works if the drawable resource is a frame-animation list; any other
        // drawable type throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) refreshImage.getBackground();

        // Scales from full size down to zero on both axes around the image's centre, because the
        // pivots are 0.5 of its own width and height.
        scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(headerView.getContext(), android.R.anim.accelerate_interpolator);
        // Fill-after keeps the image at scale zero once the shrink ends, so it stays hidden until
        // clearAnimation runs in onStopLoading.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(150);
    }

    @Override
    protected void onPullStart() {
        // The check stops a second pull start from restarting the frames while they are already
        // playing.
        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    @Override
    protected void onPulling() {
    }

    @Override
    protected void onStartLoading() {
    }

    @Override
    public void onStopLoading() {
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        // Removes the filled-after shrink, so the image is full size again when the next pull
        // starts.
        refreshImage.clearAnimation();
    }

    @Override
    public int getBeforeFinishResetDuration() {
        // Kept equal to the scale animation's 150 ms duration, so the reset waits for the shrink
        // to finish.
        return 150;
    }

    @Override
    public void onBeforeFinish() {
        loadingAnimation.stop();
        refreshImage.startAnimation(scaleAnimation);
    }
}
