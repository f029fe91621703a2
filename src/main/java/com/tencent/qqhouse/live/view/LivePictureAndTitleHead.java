package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.live.config.LivePageItem;
import com.tencent.qqhouse.live.listener.LivePictureHeadListener;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 标题+轮播图控件
 */
public class LivePictureAndTitleHead extends FrameLayout {

    private Context context;

    private Button backButton;
    private TextView titleView;
    private CustomImageView bannerImage;
    private int bannerHeight = LivePageItem.HEAD_BANNER_HEIGHT;
    private int bannerMaxHeight = DeviceInfoUtils.dp2px(49);
    //是否展示首页展开状态 显示轮播图
    private boolean headBannerNormal = true;
    private LivePictureHeadListener eventListener;//点击监听函数

    public LivePictureAndTitleHead(Context context) {
        this(context, null);
    }

    public LivePictureAndTitleHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePictureAndTitleHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_live_pic_and_title_head, this, true);
        backButton = (Button) findViewById(R.id.btn_back);
        bannerImage = (CustomImageView) findViewById(R.id.img_head_banner);
        // Must run after bannerImage is looked up: setHeadBannerNormal returns early while
        // bannerImage is null, so calling it earlier would leave the banner layout unset.
        setHeadBannerNormal(true);
        titleView = (TextView) findViewById(R.id.txt_title);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onBackClick(v);
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title clicks are forwarded only in the collapsed state (headBannerNormal false);
                // in the expanded banner state they are swallowed.
                if (eventListener != null && !headBannerNormal) {
                    eventListener.onTitleClick(v);
                }
            }
        });
    }

    public void setPicAndTitle(String url, String title) {
        titleView.setText(title);
        bannerImage.loadImage(url, R.drawable.pic_video_default);
    }

    public void setLivePicAndTitileEventListener(LivePictureHeadListener listener) {
        this.eventListener = listener;
    }

    /**
     * 是否展示首页展开状态,只显示轮播图
     *
     * @param headBannerNormal 是否展开状态
     */
    public void setHeadBannerNormal(boolean headBannerNormal) {
        // With no banner view the flag is not recorded either, so headBannerNormal keeps its
        // previous value.
        if (bannerImage == null) {
            return;
        }
        this.headBannerNormal = headBannerNormal;
        bannerImage.setActualScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        LayoutParams params = (LayoutParams) bannerImage.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        // The banner height is the same in both states; only the bottom margin differs.
        params.height = bannerHeight;
        if (this.headBannerNormal) {
            params.bottomMargin = 0;
        } else {
            // Margin fills the gap up to the 49dp maximum, e.g. at density 3 the maximum is 147px,
            // so a 120px banner gets a 27px margin; it goes negative if bannerHeight exceeds the
            // maximum.
            params.bottomMargin = bannerMaxHeight - bannerHeight;
        }
        bannerImage.setLayoutParams(params);
    }
}
