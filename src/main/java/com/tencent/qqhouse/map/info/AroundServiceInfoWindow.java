/*
 * Fills a map info window for a nearby public-service point: the passed view, which must be a
 * RelativeLayout holding txt_name and txt_info, is populated once in the constructor from the
 * AroundService and then shown by the map at the given position and vertical offset.
 */
package com.tencent.qqhouse.map.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.AroundService;

public class AroundServiceInfoWindow extends InfoWindow {

    private RelativeLayout layout;
    private AroundService service;
    
    public AroundServiceInfoWindow(View view, LatLng position, int yOffSet, AroundService service) {
        super(view, position, yOffSet);
        this.layout = (RelativeLayout) view;
        this.service = service;
        updateContent();
    }

    /**
     * 更新周边公共服务楼盘
     */
    private void updateContent() {
        TextView nameTextView = (TextView) layout.findViewById(R.id.txt_name);
        TextView infoTextView = (TextView) layout.findViewById(R.id.txt_info);
        String name = service.getName();
        nameTextView.setText(name);
        String info = service.getInfo();
        // An empty or null info collapses its row with GONE rather than leaving a blank line under
        // the name.
        if (!TextUtils.isEmpty(info)) {
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(info);
        } else {
            infoTextView.setVisibility(View.GONE);
        }
    }
}
