/*
 * Shows the main floor-plan card of a house detail page: up to two floor-plan pictures with names,
 * and a title row that leads to the full gallery. setData hides the card when there are no units.
 * Otherwise it fills the first two slots, and each slot opens the gallery at that unit's own
 * position. openGallery builds the gallery Intent from the stored HouseInfo and house id. A title
 * tap before setData therefore sends no picture types and a null id.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoPicture;
import com.tencent.qqhouse.model.pojo.HouseInfoUnit;
import com.tencent.qqhouse.model.pojo.HousePictureType;
import com.tencent.qqhouse.ui.main.HouseGalleryActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘详情-首页户型图组件
 */
public class HouseDetailMainApartmentView extends AbsHouseDetailView {

    private final int paddingDp = 12;
    private RelativeLayout typeLayout0, typeLayout1, titleLayout;
    private CustomImageView pictureImage0, pictureImage1;
    private TextView typeNameText0, typeNameText1;
    /**
     * The picture, name and layout lists hold the two slots in the same order, so index i in each
     * list refers to one unit.
     */
    private List<CustomImageView> pictureImages;
    private List<TextView> typeNameTexts;
    private List<RelativeLayout> typeLayouts;
    private HouseInfo houseInfo;
    private String houseId;

    public HouseDetailMainApartmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailMainApartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailMainApartmentView(Context context) {
        super(context);
    }

    @Override
    void initLayout() {
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_main_apartment, this,
                true);
        this.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), DeviceInfoUtils.dp2px(paddingDp));
        // 设置背景色
        setCardBackground();
    }

    @Override
    void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rlt_title);
        pictureImage0 = (CustomImageView) findViewById(R.id.img_0);
        // FIT_XY stretches each floor plan to fill its slot.
        pictureImage0.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        pictureImage1 = (CustomImageView) findViewById(R.id.img_1);
        pictureImage1.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        pictureImages = new ArrayList<>();
        pictureImages.add(pictureImage0);
        pictureImages.add(pictureImage1);
        typeNameText0 = (TextView) findViewById(R.id.tv_0);
        typeNameText1 = (TextView) findViewById(R.id.tv_1);
        typeNameTexts = new ArrayList<>();
        typeNameTexts.add(typeNameText0);
        typeNameTexts.add(typeNameText1);
        typeLayout0 = (RelativeLayout) findViewById(R.id.rl_0);
        typeLayout1 = (RelativeLayout) findViewById(R.id.rl_1);
        typeLayouts = new ArrayList<>();
        typeLayouts.add(typeLayout0);
        typeLayouts.add(typeLayout1);
    }

    @Override
    void bindListeners() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statistics
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_allhousetype_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // The title row opens the gallery at position 0.
                openGallery(0);
            }
        });
    }

    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
        houseId = houseInfo.getId();
        List<HouseInfoUnit> houseUnitList = houseInfo.getHouseUnit();
        // getHouseUnit must not return null here. An empty list hides the whole card and returns
        // before any slot is touched.
        if (!houseUnitList.isEmpty()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return;
        }
        // At most two units are shown: one unit fills slot 0, and three or more fill slots 0 and
        // 1. Slots beyond the count keep the visibility the layout gave them.
        int size = houseUnitList.size() < 2 ? houseUnitList.size() : 2;
        for (int i = 0; i < size; i++) {
            // Declared final so the click listener can capture this unit and open the gallery at
            // its own position.
            final HouseInfoUnit unit = houseUnitList.get(i);
            pictureImages.get(i).loadImage(unit.getUrl(), R.drawable.house_detail_main_apartment_default);
            typeNameTexts.get(i).setText(unit.getName());
            typeLayouts.get(i).setVisibility(VISIBLE);
            typeLayouts.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // statistics
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_mainhousetype_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    openGallery(unit.getPosition());
                }
            });
        }
    }

    private void openGallery(int position) {
        Intent intent = new Intent(activity, HouseGalleryActivity.class);
        // The gallery type is always "1" here, and the position picks where the gallery starts.
        intent.putExtra("gallery_type", "1");
        intent.putExtra("gallery_type_position", position);

        if (houseInfo != null) {
            HouseInfoPicture[] pictures = houseInfo.getPic();
            if (pictures != null && pictures.length > 0) {
                ArrayList<HousePictureType> picType = new ArrayList<HousePictureType>();
                for (HouseInfoPicture pic : pictures) {
                    // Null entries and types with no pictures are skipped. For example, types with
                    // counts 5, 0 and 3 give a list of two.
                    if (pic == null || pic.getNum() <= 0) {
                        continue;
                    }
                    HousePictureType type = new HousePictureType();
                    type.setType(pic.getType());
                    type.setName(pic.getName());
                    type.setCover(pic.getCover());
                    type.setNum(pic.getNum());
                    picType.add(type);
                }
                // The extra is added only when pictures exist, so an absent or empty array sends
                // no pic_type at all.
                intent.putParcelableArrayListExtra("pic_type", picType);
            }
        }

        intent.putExtra("house_id", houseId);
        activity.startActivity(intent);
    }
}
