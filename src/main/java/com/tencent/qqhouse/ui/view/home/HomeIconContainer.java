/*
 * Stacks three home sections from top to bottom: an icon grid, the feature slots and the tool row.
 * It creates them once with the starting city, then forwards server settings, city changes and red
 * dot changes to them.
 */
package com.tencent.qqhouse.ui.view.home;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HomeIconSetting;

/**
 * 首页各动态图标容器
 *
 */
public class HomeIconContainer extends LinearLayout {
    private Context context;
    private HomeIconGrid iconGrid;
    private HomeFeatureView featureView;
    private HomeToolView toolView;

    private City city;

    public HomeIconContainer(Context context, City city) {
        super(context);
        this.context = context;
        this.city = city;
        initViews();
    }

    /**
     * 刷新动态图标数据
     */
    public void updateData(HomeIconSetting settings, City city) {
        this.city = city;
        // settings itself must not be null; when it has no data nothing is refreshed. Region 0
        // feeds the grid, region 1 the feature slots and region 2 the tool row.
        if (settings.getData() != null) {
            iconGrid.updateIcons(settings.getData().getRegion_0(), city);
            featureView.updateFeatures(settings.getData().getRegion_1(), city);
            toolView.updateIcons(settings.getData().getRegion_2());
        }
    }

    /**
     * 切换城市后刷新图标
     */
    public void updateCity(City city) {
        iconGrid.updateCity(city);
        featureView.updateCity(city);
        // The tool row takes no city, so it only reloads its built-in items, which drops any
        // server icons it showed.
        toolView.reload();
    }

    private void initViews() {
        // The order of addView calls fixes the vertical order of the sections.
        setOrientation(LinearLayout.VERTICAL);
        iconGrid = new HomeIconGrid(context, city);
        addView(iconGrid);
        featureView = new HomeFeatureView(context, city);
        addView(featureView);
        toolView = new HomeToolView(context);
        addView(toolView);
    }

    public void setRedPointVisible(String dispatch, boolean isVisible) {
        // Only the feature slots carry red dots, so the call goes to them alone.
        featureView.setRedPointVisible(dispatch, isVisible);
    }
}
