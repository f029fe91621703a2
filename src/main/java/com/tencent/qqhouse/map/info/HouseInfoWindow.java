/*
 * Builds the map info window for one searched housing project. The constructor hands the view to
 * InfoWindow and immediately fills it from the SearchHouse with the price, address and cover
 * image, and decides whether the street-view button appears. The caller attaches click listeners
 * afterwards. The street-view setter works on any constructed instance because updateContent has
 * already looked up the button.
 */
package com.tencent.qqhouse.map.info;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.StringUtils;

public class HouseInfoWindow extends InfoWindow {

    private RelativeLayout layout;
    private Button streetScapeButton;
    private SearchHouse house;
    private CustomImageView pictureView;
    private static final String TAG = HouseInfoWindow.class.getSimpleName();

    public HouseInfoWindow(View view, LatLng position, int yOffSet, SearchHouse house) {
        super(view, position, yOffSet);
        this.layout = (RelativeLayout) view;
        this.house = house;
        updateContent();
    }

    public void setContentClickListener(View.OnClickListener listener) {
        layout.setOnClickListener(listener);
    }
    
    public void setStreetScapeClickListener(View.OnClickListener listener) {
        streetScapeButton.setOnClickListener(listener);
    }

    /**
     * 向InfoWindow中填写楼盘的地图信息
     */
    private void updateContent() {
        streetScapeButton = (Button) layout.findViewById(R.id.btn_street_scape);
        TextView priceTextView = (TextView) layout.findViewById(R.id.txt_price);
        TextView aroundTextView = (TextView) layout.findViewById(R.id.txt_around);

        String price = house.getPrice_value();
        String price_pre = house.getPrice_pre();
        String price_unit = house.getPrice_unit();

        // Street view needs all three of panoid, heading and pitch; if any is empty the button is
        // removed from the layout with GONE.
        if (TextUtils.isEmpty(house.getPanoid()) 
                || TextUtils.isEmpty(house.getHeading()) || TextUtils.isEmpty(house.getPitch())) {
            streetScapeButton.setVisibility(View.GONE);
        } else {
            streetScapeButton.setVisibility(View.VISIBLE);
        }
        // The price is rendered as HTML: the prefix, the formatted number inside a colored font
        // tag, then the unit, joined by non-breaking spaces. Anything StringUtils.isPositiveNumber
        // rejects shows the no-price string instead.
        if(!StringUtils.isPositiveNumber(price)){
            priceTextView.setText(R.string.txt_no_price);
        }else{
            priceTextView.setText(Html.fromHtml(price_pre + "&nbsp;<font color=#F26602>"
                + StringUtils.formatNumber(price) + "</font>&nbsp;" + price_unit));
        }
        String address = house.getFaddress();
        aroundTextView.setText(Html.fromHtml("地址 <font color=#999999> " + address + "</font>"));
        pictureView = (CustomImageView) layout.findViewById(R.id.img_picture);
        // The cover URL's file name is rewritten through replaceUrlFileName with "180" before
        // loading, and list_default_image is the placeholder.
        String url = HouseRequestBuilder.replaceUrlFileName(house.getFcover(), "180");
        pictureView.loadImage(url, R.drawable.list_default_image);

        layout.setVisibility(View.VISIBLE);
    }
}
