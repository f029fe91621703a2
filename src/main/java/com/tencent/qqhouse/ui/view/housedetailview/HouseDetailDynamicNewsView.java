/*
 * Card on the house detail page that shows one news item from a HouseInfo and opens it in
 * HouseNewsActivity when tapped. setData stores the HouseInfo and its news. It then either hides
 * the card when the news URL is empty, or fills the title and summary views that initViews found.
 * The click listener reads the same news field, so a tap before setData does nothing.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoNews;
import com.tencent.qqhouse.ui.main.HouseNewsActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 楼盘详情楼盘动态
 */
public class HouseDetailDynamicNewsView extends AbsHouseDetailView {

    /**
     * Bottom padding in dp. initLayout converts it to pixels and keeps the inherited left, top and
     * right padding.
     */
    private final int padding = 12;

    private HouseInfo houseInfo;

    /**
     * Set by setData and read by the click listener. It stays null until setData runs, and the
     * listener returns early on null.
     */
    private HouseInfoNews news;

    private TextView titleView;

    private TextView contentView;

    public HouseDetailDynamicNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailDynamicNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailDynamicNewsView(Context context) {
        super(context);
    }

    @Override
    void initLayout() {
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_dynamic_news, this, true);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), DeviceInfoUtils.dp2px(padding));
        setCardBackground();
    }

    @Override
    void initViews() {
        titleView = (TextView) findViewById(R.id.tv_abstract);
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    void bindListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news == null) {
                    return;
                }
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_housedynamic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Opening the page needs a URL. With an empty URL, only the click event is
                // reported.
                if (!TextUtils.isEmpty(news.getUrl())) {
                    Intent intent = new Intent(activity, HouseNewsActivity.class);
                    intent.putExtra("news_url", news.getUrl());
                    intent.putExtra("is_house", true);
                    intent.putExtra("news_summary", news.getTitle());
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置楼盘详情动态数据
     *
     * @param data HouseInfo
     */
    public void setData(Object data) {
        // The argument must be a HouseInfo, or the cast throws ClassCastException. initViews must
        // already have found titleView and contentView, because this writes to them.
        houseInfo = (HouseInfo) data;
        news = houseInfo.getNews();
        // An empty URL hides the whole card, matching the click handler, which only opens pages
        // that have a URL.
        if (TextUtils.isEmpty(news.getUrl())) {
            this.setVisibility(View.GONE);
        } else {
            titleView.setText(news.getTitle());
            contentView.setText(news.getSummary());
        }
    }

}
