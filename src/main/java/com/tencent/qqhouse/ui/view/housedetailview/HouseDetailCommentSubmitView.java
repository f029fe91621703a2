/*
 * Clickable bar that opens the comment page for the current house. A tap checks the cached user
 * info and either opens the page or starts login. setData stores the HouseInfo the page needs, and
 * submitComment opens the same page directly. The card background is replaced by a solid color at
 * 95% opacity, with the padding kept.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.ui.main.HouseCommentPostActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 *
 * 评论楼盘View，点击后进入评论页，未登录时先登录。
 */
public class HouseDetailCommentSubmitView extends AbsHouseDetailView {
    private HouseInfo houseInfo;

    /**
     * 底部间隔
     */
    private final int bottomPadding = 10;

    public HouseDetailCommentSubmitView(Context context) {
        super(context);
    }

    public HouseDetailCommentSubmitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailCommentSubmitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only a 10 dp bottom padding is set; the inherited side and top paddings are not used here.
     */
    @Override
    void initLayout() {
        // 控件初始布局
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_comment_submit, this, true);

        // 可定制的四周间隔
        setPadding(
                DeviceInfoUtils.dp2px(0),
                DeviceInfoUtils.dp2px(0),
                DeviceInfoUtils.dp2px(0),
                DeviceInfoUtils.dp2px(bottomPadding)
        );

        setCardBackground(); // 放在所有设置view布局的代码之后
    }

    @Override
    void initViews() {

    }

    @Override
    void bindListeners() {
        // 该控件点击事件
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openCommentPage();
                } else {
                    // With no cached user, login is started with the fixed argument 207 instead of
                    // opening the page.
                    activity.startLogin(207);
                }
            }
        });
    }

    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
    }

    @Override
    protected void setCardBackground() {
        // Padding is saved and re-applied around the background change, as in the base version.
        final int left = getPaddingLeft();
        final int right = getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        setBackgroundColor(Color.parseColor("#ff36c2e1"));
        setAlpha(0.95f);
        setPadding(left, top, right, bottom);
    }

    private void openCommentPage() {
        // Does nothing until setData has supplied a house. The tap is tracked only when the page
        // actually opens, and 203 is passed as the fixed last argument.
        if (houseInfo != null) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_writecomment_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            HouseCommentPostActivity.start(activity, houseInfo.getName(), houseInfo.getCommentId(), 203);
        }
    }

    /**
     * Same path as a logged-in tap, but with no login check.
     */
    public void submitComment() {
        openCommentPage();
    }
}
