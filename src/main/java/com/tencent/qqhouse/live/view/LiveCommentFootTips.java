/*
 * A tip bar for the comment list that slides in and out with two messages. State 0 shows a notice
 * without an icon and hides itself 2000 ms after its show animation ends. State 1 shows a
 * back-to-bottom prompt with an icon and stays until hide is called. State -1 means hidden or
 * hiding, and clicks reach the scroll-to-bottom listener only in state 1.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class LiveCommentFootTips extends RelativeLayout {
    private int state = -1;
    private TextView tipsText;
    private ImageView tipsIcon;
    private Animation hideAnim;
    private Animation showAnim;
    private OnClickListener scrollToBottomListener;

    public LiveCommentFootTips(Context context) {
        this(context, null);
    }

    public LiveCommentFootTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCommentFootTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_live_comment_foot_tips_view, this, true);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        tipsIcon = (ImageView) findViewById(R.id.img_tips);
        setBackgroundResource(R.drawable.btn_zuixinhuifu_bk);
        setPadding(DeviceInfoUtils.dp2px(7), 0, DeviceInfoUtils.dp2px(7), 0);
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.live_comment_foot_tips_anim_out);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The state resets when hiding starts, not when it ends, so setState can show the
                // bar again during the hide animation.
                state = -1;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes gone only after the animation finishes, so the slide-out stays
                // visible.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.live_comment_foot_tips_anim_in);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The state is checked when the show animation ends; the delayed hide does not
                // check it again.
                if (state == 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearAnimation();
                            startAnimation(hideAnim);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1 && scrollToBottomListener != null) {
                    scrollToBottomListener.onClick(v);
                }
            }
        });
    }

    public int getCurState() {
        return state;
    }

    public void setState(int status) {
        // Asking for the current state again does nothing, so repeated scroll events do not
        // restart the animation.
        if (status != state) {
            if (status == 0) {
                tipsText.setText("更新至最新");
                tipsIcon.setVisibility(GONE);
            } else if (1 == status) {
                tipsText.setText("回到底部看最新");
                tipsIcon.setVisibility(VISIBLE);
            }
            state = -1;
            state = status;
            startAnimation(showAnim);
        }
    }

    public void hide() {
        // A bar that is already hidden or hiding is left alone.
        if (-1 != state) {
            clearAnimation();
            startAnimation(hideAnim);
        }

    }

    public void setScrollToBottomListener(OnClickListener scrollToBottomListener) {
        this.scrollToBottomListener = scrollToBottomListener;
    }
}
