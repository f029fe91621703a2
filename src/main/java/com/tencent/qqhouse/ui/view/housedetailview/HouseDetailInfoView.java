/*
 * Fills the house detail card with the property's basic facts: name and alias, rating with comment
 * count, unit price, address, opening date, sale state and up to four feature tags. initViews must
 * run before bindListeners or setData, because both use the views it looks up. setData reads
 * everything from one HouseInfo and stores it for the click handlers. Taps on the address or its
 * icon open the position screen with the stored coordinates. The calculator button opens a web
 * page only when a calculator URL is cached, and the notify row hands a subscribe request to the
 * listener given through setOnCollectOrSubscribeListener.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.listener.MessageTypeListener;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoMap;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.HousePositionActivity;
import com.tencent.qqhouse.ui.view.ratingbar.BaseRatingBar;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.webview.ui.WebViewBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘详情-楼盘基本信息组件
 */
public class HouseDetailInfoView extends AbsHouseDetailView {

    /**
     * Bottom padding in dp. Only the bottom side is overridden; the other sides keep the padding
     * the view already had.
     */
    private final int bottomPaddingDp = 13;
    private TextView houseNameText, aliasText, commentText, pricePreText, contentText, pricePostText, openTimeText, stateText, addressText;
    private TextView tag0Text, tag1Text, tag2Text, tag3Text;
    private Button calcButton;
    private BaseRatingBar ratingBar;
    private View.OnClickListener addressClickListener;
    private LinearLayout ratingLayout, informMeLayout, featureLayout, aliasLayout;
    private HouseInfo houseInfo;
    private ImageView addressIcon, informMeIcon;
    private MessageTypeListener collectOrSubscribeListener;
    /**
     * The four tag views in display order, so setData can fill them by index.
     */
    private List<TextView> featureTags;
    private TextView gradeText;

    public HouseDetailInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailInfoView(Context context) {
        super(context);
    }

    @Override
    void initLayout() {
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_info, this, true);
        this.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), DeviceInfoUtils.dp2px(bottomPaddingDp));

        // 设置背景色
        setCardBackground();

    }

    @Override
    void initViews() {
        houseNameText = (TextView) findViewById(R.id.txt_house_name);
        aliasLayout = (LinearLayout) findViewById(R.id.llt_house_name_alias);
        aliasText = (TextView) findViewById(R.id.txt_house_name_alias);
        commentText = (TextView) findViewById(R.id.txt_house_comment);
        pricePreText = (TextView) findViewById(R.id.txt_house_pre);
        contentText = (TextView) findViewById(R.id.txt_house_content);
        pricePostText = (TextView) findViewById(R.id.txt_house_post);
        calcButton = (Button) findViewById(R.id.btn_house_cal);
        openTimeText = (TextView) findViewById(R.id.txt_house_time);
        stateText = (TextView) findViewById(R.id.txt_house_state);
        addressText = (TextView) findViewById(R.id.txt_house_addresss);
        addressIcon = (ImageView) findViewById(R.id.btn_house_address);
        ratingLayout = (LinearLayout) findViewById(R.id.ll_rating);
        featureLayout = (LinearLayout) findViewById(R.id.ll_feature);
        tag0Text = (TextView) findViewById(R.id.tag_0);
        tag1Text = (TextView) findViewById(R.id.tag_1);
        tag2Text = (TextView) findViewById(R.id.tag_2);
        tag3Text = (TextView) findViewById(R.id.tag_3);
        featureTags = new ArrayList<>();
        featureTags.add(tag0Text);
        featureTags.add(tag1Text);
        featureTags.add(tag2Text);
        featureTags.add(tag3Text);

        ratingBar = (BaseRatingBar) findViewById(R.id.ratingBar);
        gradeText = (TextView) findViewById(R.id.txt_house_grade);
        informMeLayout = (LinearLayout) findViewById(R.id.llt_inform_me);
        informMeIcon = (ImageView) findViewById(R.id.ibn_inform_me);
    }

    @Override
    void bindListeners() {

        // One listener is shared by the address text and its icon. houseInfo stays null until
        // setData runs, so taps before that do nothing.
        addressClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (houseInfo != null) {
                    // statistics
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_adress_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    HouseInfoMap houseInfoMap = houseInfo.getMap();
                    Intent addressIntent = new Intent(activity, HousePositionActivity.class);
                    addressIntent.putExtra("longitude", houseInfoMap.getLon());
                    addressIntent.putExtra("latitude", houseInfoMap.getLat());
                    addressIntent.putExtra("house_name", houseInfo.getName());
                    activity.startActivity(addressIntent);
                }

            }
        };

        // The row does not subscribe by itself. It only forwards SUBSCRIBE to the registered
        // listener, and taps are ignored when none is set.
        informMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectOrSubscribeListener != null) {
                    collectOrSubscribeListener.onMessageType(HouseDetailActivity.GetMessageType.SUBSCRIBE);
                }
            }
        });

        addressText.setOnClickListener(addressClickListener);

        addressIcon.setOnClickListener(addressClickListener);

        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // statistics
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_loancal_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Without a cached calculator URL the tap is still counted, but nothing opens.
                if (!TextUtils.isEmpty(DataCache.getCalculatorH5Url())) {
                    Intent calculatorIntent = new Intent(activity, WebViewBaseActivity.class);
                    calculatorIntent.putExtra("webview_load_url", DataCache.getCalculatorH5Url());
                    calculatorIntent.putExtra("webview_title", activity.getString(R.string.mortgage_calculator));
                    activity.startActivity(calculatorIntent);
                }
            }
        });
    }

    /**
     * Expects a HouseInfo; any other type fails the cast. Sections with nothing to show are hidden
     * rather than left blank.
     */
    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
        houseNameText.setText(houseInfo.getName());
        String alias = houseInfo.getAlias();
        if (TextUtils.isEmpty(alias)) {
            aliasLayout.setVisibility(GONE);
        } else {
            // Strips the label prefix from the alias so only the names remain.
            aliasText.setText(alias.replace("别名:",""));
        }
        String score = houseInfo.getCommentInfo().getScore();
        // Empty, "0" and "0.0" all count as unrated and hide the whole rating row, comment count
        // included.
        if ((TextUtils.isEmpty(score) || "0".equals(score) || "0.0".equals(score))) {
            ratingLayout.setVisibility(GONE);
        } else {
            float grade = Float.valueOf(houseInfo.getCommentInfo().getScore());
            // Any score below 0.5 is raised to 0.5 for the stars only, so at least half a star
            // shows. For example, "0.3" draws half a star while the text still reads 0.3.
            if (grade < 0.5f) {
                grade = 0.5f;
            }
            ratingBar.setRating(grade);
            gradeText.setText(houseInfo.getCommentInfo().getScore());
            // A missing "totalAll" counts as 0. A count of 0 hides the comment line.
            int commentNum = (houseInfo.getCommentInfo().getNum().get("totalAll") == null ? 0 : houseInfo.getCommentInfo().getNum().get("totalAll"));
            if (commentNum == 0) {
                commentText.setVisibility(GONE);
            } else {
                commentText.setVisibility(VISIBLE);
                commentText.setText(String.format(activity.getString(R.string.house_detail_info_comment_num), String.valueOf(commentNum)));
            }
        }

        String noPrice = activity.getString(R.string.txt_no_price);
        String priceBefore = houseInfo.getPrice().getPrice_pre();
        String priceContent = houseInfo.getPrice().getPrice_value();
        String priceAfter = houseInfo.getPrice().getPrice_unit();
        String state = houseInfo.getSellstatus();
        // 单价
        if (!StringUtils.isPositiveNumber(priceContent)) {
            // 无正数有效值，显示无价格提示
            pricePreText.setVisibility(View.GONE);
            // Without a positive price, the prefix and unit are hidden and the value slot shows
            // the no-price text in black.
            contentText.setTextColor(getResources().getColor(android.R.color.black));
            contentText.setText(noPrice);
            pricePostText.setVisibility(View.GONE);
        } else {
            // 有正数有效值
            pricePreText.setText(priceBefore);
            // A positive price is reformatted by StringUtils.formatNumber, while the prefix and
            // unit come straight from the data.
            contentText.setText(StringUtils.formatNumber(priceContent));
            pricePostText.setText(priceAfter);
        }
        addressText.setText(houseInfo.getAddress());

        // An empty opening date is replaced by a fixed placeholder word inside the format string.
        openTimeText.setText(String.format(activity.getString(R.string.house_detail_info_opentime), TextUtils.isEmpty(houseInfo.getOpendate()) ? "暂定" : houseInfo.getOpendate()));
        // Sale state codes "1" to "4" map to fixed labels. Any other value, null included, makes
        // the label INVISIBLE, which keeps its space in the layout, unlike GONE.
        if ("1".equals(state)) {
            stateText.setText("在售");
        } else if ("2".equals(state)) {
            stateText.setText("待售");
        } else if ("3".equals(state)) {
            stateText.setText("售罄");
        } else if ("4".equals(state)) {
            stateText.setText("在组");
        } else {
            stateText.setVisibility(View.INVISIBLE);
        }

        String feature = houseInfo.getFeatures();
        if (!TextUtils.isEmpty(feature)) {
            // Features arrive comma separated, and at most four are shown, one per tag. For
            // example, "a,b,c,d,e" fills four tags and drops "e", while "a,b" fills two and leaves
            // the others as the layout set them.
            String[] features = feature.split(",");
            int size = features.length > 4 ? 4 : features.length;
            for (int i = 0; i < size; i++) {
                featureTags.get(i).setText(features[i]);
                featureTags.get(i).setVisibility(VISIBLE);
            }
        } else {
            featureLayout.setVisibility(GONE);
        }
    }

    public void setOnCollectOrSubscribeListener(MessageTypeListener collectOrSubscribeListener) {
        this.collectOrSubscribeListener = collectOrSubscribeListener;
    }

    /**
     * Sets the notify icon's background from a drawable resource id chosen by the caller.
     */
    public void setInfromMeBackgroud(int resource) {
        informMeIcon.setBackgroundResource(resource);
    }
}
