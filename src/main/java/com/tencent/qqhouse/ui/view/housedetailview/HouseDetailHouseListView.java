/*
 * Card on the house detail page that lists up to two related houses, either surrounding ones or
 * ones at the same price, chosen by the Type given to setType. setType has to come before setData.
 * setData uses that type to pick both the title string and the list from HouseInfo (getSurround or
 * getSameprice). The title tap uses the same type to choose the tag it sends to
 * PropertyHouseActivity. Each shown house gets its own inflated item view, filled with cover,
 * name, address, price, up to three tags and two icons. Tapping an item opens HouseDetailActivity
 * for that house's id.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoHouseList;
import com.tencent.qqhouse.model.pojo.HouseInfoHouseList.InnerData;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.PropertyHouseActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘详情周边楼盘或同价位楼盘列表
 */
public class HouseDetailHouseListView extends AbsHouseDetailView {

    /**
     * Top and bottom padding in dp. Left and right come from the inherited paddingLeft and
     * paddingRight. initLayout converts all four to pixels.
     */
    private final int topPadding = 16;

    private final int bottomPadding = 0;

    /**
     * Null until setType. setData and both click handlers choose their branches from it, and no
     * branch matches while it is null.
     */
    private Type type;

    /**
     * These item view fields are reassigned for every inflated item in setData, so afterwards they
     * refer to the last item only.
     */
    private CustomImageView houseImage;

    private TextView nameView;

    private TextView priceView;

    private TextView addressView;

    private TextView firstTagView;

    private TextView secondTagView;

    private TextView thirdTagView;

    private ImageView adviserIcon;

    private ImageView preferentialIcon;

    private RelativeLayout titleLayout;

    private LinearLayout listContainer;

    private TextView titleView;

    /**
     * The list that the last setData call chose by type.
     */
    private HouseInfoHouseList houseList;

    /**
     * Id of the house being shown, sent to PropertyHouseActivity as house_id.
     */
    private String houseId;

    public enum Type {
        surrounding, recommend
    }

    public HouseDetailHouseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailHouseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailHouseListView(Context context) {
        super(context);
    }

    /**
     * 设置列表类型
     *
     * @param type Type
     */
    public void setType(Type type) {
        this.type = type;
    }

    @Override
    void initLayout() {
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_card, this, true);
        setPadding(DeviceInfoUtils.dp2px(paddingLeft), DeviceInfoUtils.dp2px(topPadding), DeviceInfoUtils
                .dp2px(paddingRight), DeviceInfoUtils.dp2px(bottomPadding));
        setCardBackground();
    }

    @Override
    void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.rlt_title);
        listContainer = (LinearLayout) findViewById(R.id.ll);
    }

    @Override
    void bindListeners() {
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity_tag extra differs by type and is left out when type matches neither
                // value. house_id is always sent.
                Intent intent = new Intent(activity, PropertyHouseActivity.class);
                if (Type.surrounding.equals(type)) {
                    intent.putExtra("activity_tag", "activity_surround_house");
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_allneighborhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                } else if (Type.recommend.equals(type)) {
                    intent.putExtra("activity_tag", "activity_same_price_house");
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_allsamepricehouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                }
                intent.putExtra("house_id", houseId);
                activity.startActivity(intent);
            }
        });

    }

    /**
     * 设置周边楼盘或者同价位楼盘
     *
     * @param data HouseInfo
     */
    public void setData(Object data) {
        if (Type.surrounding.equals(type)) {
            titleView.setText(R.string.house_detail_surrounding_list_title);
        } else if (Type.recommend.equals(type)) {
            titleView.setText(R.string.house_detail_recommend_list_title);
        }
        if (Type.surrounding.equals(type)) {
            houseList = ((HouseInfo) data).getSurround();
        } else if (Type.recommend.equals(type)) {
            houseList = ((HouseInfo) data).getSameprice();
        }
        houseId = ((HouseInfo) data).getId();
        List<InnerData> lists = houseList.getList();
        // An empty list hides the card. Otherwise the card is set visible explicitly, so an
        // earlier hide does not persist.
        if (lists.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // 最多显示周边楼盘或同价位的两个楼盘
            int visibleCount = lists.size() < 2 ? lists.size() : 2;
            // For example, five houses give visibleCount 2, and one house gives 1.
            for (int i = 0; i < visibleCount; i++) {
                final InnerData innerData = lists.get(i);
                // Each house gets its own item view from the item layout. It is added to
                // listContainer at the end of this loop pass.
                RelativeLayout view = (RelativeLayout) View.inflate(activity, R.layout.view_housedetail_house_item, null);
                houseImage = (CustomImageView) view.findViewById(R.id.img_house);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                priceView = (TextView) view.findViewById(R.id.tv_price);
                addressView = (TextView) view.findViewById(R.id.tv_address);
                adviserIcon = (ImageView) view.findViewById(R.id.img_adviser);
                preferentialIcon = (ImageView) view.findViewById(R.id.img_preferential);
                firstTagView = (TextView) view.findViewById(R.id.tv_tag_0);
                secondTagView = (TextView) view.findViewById(R.id.tv_tag_1);
                thirdTagView = (TextView) view.findViewById(R.id.tv_tag_2);
                // The tag views are kept in order so that the j-th bookmark goes to the j-th view.
                List<View> tagViews = new ArrayList<View>();
                tagViews.add(firstTagView);
                tagViews.add(secondTagView);
                tagViews.add(thirdTagView);

                houseImage.loadImage(innerData.getFcover(), R.drawable.list_default_image);
                nameView.setText(innerData.getFname());
                addressView.setText(innerData.getFaddress());
                // A price that StringUtils.isPositiveNumber rejects shows the grey no-price text.
                // Otherwise the prefix, value and unit are joined with no separator, with the
                // value in orange and the rest in grey.
                if (!StringUtils.isPositiveNumber(innerData.getPrice_value())) {
                    priceView.setText(Html.fromHtml(String.format("<font color=\"#787C7F\">%1$s</font>", activity
                            .getString(R.string.txt_no_price))));
                } else {
                    priceView.setText(Html.fromHtml(String.format(
                            "<font color=\"#787C7F\">%1$s</font><font color=\"#FF842A\">%2$s</font><font color=\"#787C7F\">%3$s</font>", innerData.getPrice_pre(),
                            innerData.getPrice_value(), innerData.getPrice_unit())));
                }
                List<String> tags = innerData.getBookmark();
                if (!tags.isEmpty()) {
                    // At most three bookmarks are shown. For example, four tags fill the three
                    // views and the fourth is dropped. Only the filled views are made visible
                    // here.
                    int tagsVisibleCount = tags.size() < 3 ? tags.size() : 3;
                    for (int j = 0; j < tagsVisibleCount; j++) {
                        ((TextView) tagViews.get(j)).setText(tags.get(j));
                        ((TextView) tagViews.get(j)).setVisibility(VISIBLE);
                    }
                }
                // innerData is final, so each item's listener opens the detail page for its own
                // fid. The reported event depends on type at the time of the tap.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Type.surrounding.equals(type)) {
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_neighborhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        } else if (Type.recommend.equals(type)) {
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_samepricehouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        }
                        Intent intent = new Intent(activity, HouseDetailActivity.class);
                        intent.putExtra("house_id", innerData.getFid());
                        activity.startActivity(intent);
                    }
                });
                // Any non-zero has_agent shows the adviser icon.
                if (innerData.getHas_agent() != 0) {
                    adviserIcon.setVisibility(VISIBLE);
                } else {
                    adviserIcon.setVisibility(GONE);
                }

                // An empty wii hides the icon. "kan", "moneytree" and "quan" each pick their own
                // drawable. Any other non-empty value still shows the icon without changing its
                // drawable.
                if (TextUtils.isEmpty(innerData.getWii())) {
                    preferentialIcon.setVisibility(GONE);
                } else {
                    if ("kan".equals(innerData.getWii())) {
                        preferentialIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_kan_list));
                    } else if ("moneytree".equals(innerData.getWii())) {
                        preferentialIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_yao_list));
                    } else if ("quan".equals(innerData.getWii())) {
                        preferentialIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_quan_list));
                    }
                    preferentialIcon.setVisibility(VISIBLE);
                }
                listContainer.addView(view);
            }
        }
    }

}
