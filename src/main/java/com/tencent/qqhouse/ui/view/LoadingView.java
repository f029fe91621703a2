/*
 * Covers the content with a loading animation, an error panel or one of several empty-state
 * panels, chosen by the integer passed to setState. Each state starts or stops the frame animation
 * and toggles emptyLayout and errorLayout. The empty states also reveal one specific message view
 * inside the empty area. The animation starts as soon as the view is built, and onTouchEvent
 * consumes touches so they do not reach views underneath.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.network.base.HttpCode;

/**
 * 控制不同加载状态下的界面，包括显示loading动画，空界面，错误界面等
 */
public class LoadingView extends LinearLayout {

    private ViewGroup emptyLayout;
    private ViewGroup errorLayout;
    private ViewGroup myGroupEmptyLayout;
    private ViewGroup imHouseSelectEmptyLayout;

    private ImageView loadingImage;

    private TextView errorText;
    private TextView loadingEmptyText;
    private TextView houseDetailEmptyText;
    private TextView favorEmptyText;
    private TextView scanHistoryEmptyText;
    private TextView groupEmptyText;
    private TextView emptyInfoText;

    // 加载图片的背景动画
    private AnimationDrawable loadingAnimation;

    private Context context;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.layout_loading, this);

        this.loadingImage = (ImageView) findViewById(R.id.loading_img);
        // The background must be this animation drawable, because the getBackground result below
        // is cast to AnimationDrawable.
        this.loadingImage.setBackgroundResource(R.drawable.animation_loading);
        this.errorLayout = (ViewGroup) findViewById(R.id.error_layout);
        this.emptyLayout = (ViewGroup) findViewById(R.id.empty_layout);
        this.errorText = (TextView) findViewById(R.id.txt_error);
        this.loadingEmptyText = (TextView) findViewById(R.id.loading_view_empty);
        this.houseDetailEmptyText = (TextView) findViewById(R.id.tv_housedetail_empty);
        this.loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        this.favorEmptyText = (TextView) findViewById(R.id.tv_get_favor_empty);
        this.scanHistoryEmptyText = (TextView) findViewById(R.id.tv_scan_history_empty);
        this.groupEmptyText = (TextView) findViewById(R.id.loading_view_group_empty);
        this.myGroupEmptyLayout = (LinearLayout) findViewById(R.id.loading_view_my_group_empty);
        this.imHouseSelectEmptyLayout = (LinearLayout) findViewById(R.id.llt_im_house_select_empty);
        this.emptyInfoText = (TextView) findViewById(R.id.txt_empty_info);
        // So the view begins in the loading state, with the animation running.
        startAnimation();
    }

    public void setEmptyView(ViewGroup v) {
        // Replaces the group that setState shows and hides; from then on this class no longer
        // toggles the inflated empty layout.
        this.emptyLayout = v;
    }

    /**
     * 设置错误时显示的界面内容。
     *
     * @param code HttpCode
     */
    public void setErrorState(HttpCode code) {
        // Only ERROR_NO_CONNECT gets the no-network text; every other code shows the generic
        // network error.
        if (code.equals(HttpCode.ERROR_NO_CONNECT)) {
            this.errorText.setText(R.string.tips_no_network);
        } else {
            this.errorText.setText(R.string.tips_network_error);
        }
    }

    /**
     * 设置当前状态
     */
    public void setState(int state) {
        // Codes not listed here, such as 0 or 5, change nothing. Each empty case only makes its
        // own message view visible and never hides the ones earlier cases revealed. Those views
        // therefore stay shown across later setState calls.
        switch (state) {
            case 3:  // 正在获取数据
                this.startAnimation();
                this.emptyLayout.setVisibility(GONE);
                this.errorLayout.setVisibility(GONE);
                break;
            case 2: // 加载时出现错误，显示图片和文字提示
                this.stopAnimation();
                this.errorLayout.setVisibility(VISIBLE);
                this.emptyLayout.setVisibility(GONE);
                break;
            case 1: // 数据为空
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                // Shows loadingEmptyText with whatever text it already holds. After case 6 that is
                // still the search-empty string, because this case does not set the text.
                this.loadingEmptyText.setVisibility(VISIBLE);
                break;
            case 6: // 搜索结果为空
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.loadingEmptyText.setText(R.string.msg_search_empty);
                this.loadingEmptyText.setVisibility(VISIBLE);
                break;
            case 7: // 房源详情为空
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.houseDetailEmptyText.setVisibility(VISIBLE);
                break;
            case 8:  // 享免费为空的时候
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.favorEmptyText.setVisibility(VISIBLE);
                break;
            case 9: // 浏览历史为空的时候
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.scanHistoryEmptyText.setVisibility(VISIBLE);
                break;
            case 10: // 群为空
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.groupEmptyText.setVisibility(VISIBLE);
                break;
            case 11: // 我加入的群列表为空
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.myGroupEmptyLayout.setVisibility(VISIBLE);
                break;
            case 12: // 选择房源为空
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.imHouseSelectEmptyLayout.setVisibility(VISIBLE);
                break;
            case 13: // 选择房源为空，提示登录
                this.stopAnimation();
                this.emptyLayout.setVisibility(VISIBLE);
                this.errorLayout.setVisibility(GONE);
                this.imHouseSelectEmptyLayout.setVisibility(VISIBLE);
                // This text change persists, so a later case 12 still finds the login prompt in
                // emptyInfoText.
                this.emptyInfoText.setText(this.context.getResources().getString(R.string.im_house_select_to_login));
                break;
            // Hides everything, including the loading image, which stopAnimation sets GONE.
            case 4: // 不显示任何界面
                this.stopAnimation();
                this.emptyLayout.setVisibility(GONE);
                this.errorLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * Returning true claims any touch that reaches this view, so views behind it do not receive it
     * whatever state is showing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 屏蔽所有的touch事件
        return true;
    }

    /**
     * 开始加载动画
     */
    private void startAnimation() {
        this.loadingImage.setVisibility(View.VISIBLE);
        // Posted to the image's queue so the start runs after pending layout work. A running
        // animation is stopped first, so it restarts from the first frame. Exceptions are printed
        // and swallowed, so a failed start does not reach the caller.
        this.loadingImage.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingAnimation.isRunning())
                        loadingAnimation.stop();

                    loadingAnimation.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 停止加载动画
     */
    private void stopAnimation() {
        // The image is hidden at once, while the stop itself runs later from the posted task.
        this.loadingImage.setVisibility(GONE);
        this.loadingImage.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingAnimation.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏加载条
     */
    public void hideLoading() {
        // Only stops the animation and hides the image; the empty and error panels are left as
        // they are.
        this.stopAnimation();
    }

    /**
     * 设置errorLayout点击后的响应事件
     *
     * @param listener OnClickListener
     */
    public void setRetryButtonClickedListener(OnClickListener listener) {
        errorLayout.setOnClickListener(listener);
    }

    /**
     * 设置myGroupListEmpty界面中“点击加入群聊”按钮的点击事件
     *
     * @param listener OnClickListener
     */
    public void setMyGroupListEmptyButtonListener(OnClickListener listener) {
        // Looks up the join button inside myGroupEmptyLayout on each call; passing null clears its
        // click handling.
        this.myGroupEmptyLayout.findViewById(R.id.loading_view_my_group_empty_join).setOnClickListener(listener);
    }

    /**
     * 设置塞选房源界面空页面 去搜索的按钮响应事件
     */
    public void setIMHouseSelectEmptyButtonListener(OnClickListener listener) {
        // Null is ignored here, so this method cannot remove a listener once one is set.
        if (listener != null) {
            this.imHouseSelectEmptyLayout.findViewById(R.id.btn_search).setOnClickListener(listener);
        }
    }
}
