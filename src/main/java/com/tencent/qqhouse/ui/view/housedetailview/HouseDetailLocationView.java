/*
 * Shows the location card of a house detail page: a static map image, the address, a street-view
 * entry and a line about the surroundings. setData stores the HouseInfo and its id, builds the map
 * image URL from validated coordinates, and hides each part whose data is missing. The click
 * handlers read that stored HouseInfo, so they rely on setData having run first. The map opens the
 * position screen, the street entries open the street-view screen with the panorama id and angles,
 * and the surroundings text opens another screen, passing only the house id.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.ResponseStatus;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.main.HousePositionActivity;
import com.tencent.qqhouse.ui.main.HouseSurroundActivity;
import com.tencent.qqhouse.ui.main.StreetScapeActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.MapUtils;

/**
 * 楼盘详情－地理位置及周边组件
 */
public class HouseDetailLocationView extends AbsHouseDetailView{

    private HouseInfo houseInfo;
    private TextView addressText, moreText;
    private CustomImageView mapImage;
    private String houseId;
    private TextView streetText;
    private ImageView streetArrowIcon, moreArrowIcon;
    /**
     * Shared by the street text and its arrow, so both start the same screen.
     */
    private View.OnClickListener streetClickListener;

    public HouseDetailLocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailLocationView(Context context) {
        super(context);
    }

    @Override
    void initLayout() {
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_location, this,
                true);
        this.setPadding(DeviceInfoUtils.dp2px(paddingLeft), DeviceInfoUtils.dp2px(paddingTop),
                DeviceInfoUtils.dp2px(paddingRight), DeviceInfoUtils.dp2px(paddingBottom));
        setCardBackground();
    }

    @Override
    void initViews() {
        addressText = (TextView) findViewById(R.id.tv_address);
        moreText = (TextView) findViewById(R.id.tv_more);
        mapImage = (CustomImageView) findViewById(R.id.img_location);
        streetText = (TextView) findViewById(R.id.tv_street);
        streetArrowIcon = (ImageView) findViewById(R.id.img_arrow_0);
        moreArrowIcon = (ImageView) findViewById(R.id.img_arrow_1);
    }

    @Override
    void bindListeners() {
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statistics
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_neighborhoods_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Only the house id is passed on to this screen.
                Intent surroundIntent = new Intent(activity, HouseSurroundActivity.class);
                surroundIntent.putExtra("house_id", houseId);
                activity.startActivity(surroundIntent);
            }
        });

        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statistics
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_map_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                Intent addressIntent = new Intent(activity, HousePositionActivity.class);
                addressIntent.putExtra("longitude", houseInfo.getMap().getLon());
                addressIntent.putExtra("latitude", houseInfo.getMap().getLat());
                addressIntent.putExtra("house_name", houseInfo.getName());
                activity.startActivity(addressIntent);
            }
        });

        streetClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // statistics
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_streetview_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                Intent streetScapeIntent = new Intent(activity, StreetScapeActivity.class);
                streetScapeIntent.putExtra("panoid", houseInfo.getMap().getPanoid());
                // Heading and pitch are sent as strings under the yaw and pitch keys.
                streetScapeIntent.putExtra("yawAngle", String.valueOf(houseInfo.getMap().getHeading()));
                streetScapeIntent.putExtra("pitchAngle", String.valueOf(houseInfo.getMap().getPitch()));
                activity.startActivity(streetScapeIntent);
            }
        };

        streetArrowIcon.setOnClickListener(streetClickListener);

        streetText.setOnClickListener(streetClickListener);
    }

    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
        houseId = houseInfo.getId();
        String longitude = houseInfo.getMap().getLon();
        String latitude = houseInfo.getMap().getLat();
        // Coordinates that fail the MapUtils check hide the map image, so no URL is built from
        // them.
        if (!MapUtils.isValidLatLng(latitude, longitude)) {
            mapImage.setVisibility(View.GONE);
        } else {
            mapImage.setVisibility(VISIBLE);
            // The strings are parsed only after the validity check. The LatLng's doubles are then
            // turned back into strings for the request.
            LatLng LatLngs = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            // ResponseStatus is used only as a carrier here: latitude goes in message, longitude
            // in code and the house name in detail. The object is then handed to getStaticMapUrl
            // to build the image URL.
            ResponseStatus mapParams = new ResponseStatus();
            mapParams.setMessage(String.valueOf(LatLngs.latitude));
            mapParams.setCode(String.valueOf(LatLngs.longitude));
            mapParams.setDetail(houseInfo.getName());
            String imageUrl = HouseRequestBuilder.getStaticMapUrl(mapParams);
            // map_default_image is the placeholder passed to loadImage along with the URL.
            mapImage.loadImage(imageUrl, R.drawable.map_default_image);
        }
        addressText.setText(houseInfo.getAddress());

        String panoid = houseInfo.getMap().getPanoid();
        // Street view is offered only when a panorama id exists. The text and arrow are toggled
        // together.
        streetText.setVisibility(TextUtils.isEmpty(panoid) ? GONE : VISIBLE );
        streetArrowIcon.setVisibility(TextUtils.isEmpty(panoid) ? GONE : VISIBLE );

        // An empty surroundings text hides both the line and its arrow, which removes the entry to
        // the surroundings screen.
        if (TextUtils.isEmpty(houseInfo.getAround())) {
            moreText.setVisibility(GONE);
            moreArrowIcon.setVisibility(GONE);
        } else {
            moreText.setText(houseInfo.getAround());
        }
    }
}
