/*
 * Shows a list of houses for one of two intent actions: houses surrounding a given house, or
 * houses at the same price. handleIntentExtra picks the request tag, the house id, the adapter and
 * the title. loadFirstPage then uses that tag to choose which request to build. parseData appends
 * the entries from the response to the inherited item list. Header and footer are switched off for
 * both actions.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.PropertyHouseInfo;
import com.tencent.qqhouse.model.pojo.PropertyHouseList;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.adapter.HouseAdapter;

/**
 * 楼盘Activity
 */
public class PropertyHouseActivity extends AbsListViewActivity<PropertyHouseInfo> {
    /**
     * Stays empty unless one of the two recognised actions copies "house_id" from the intent.
     */
    private String houseId = "";

    @Override
    protected void handleIntentExtra(String action, Intent intent) {
        listView.setHasHeader(false);
        listView.setHasFooter(false);
        listView.setFooterStatus(false, false, false);
        // Any other action leaves listTag, houseId, adapter and title as they were.
        if ("activity_surround_house".equals(action)) {
            listTag = HttpTagDispatch.HttpTag.GET_SURROUND_HOUSE;
            houseId = intent.getStringExtra("house_id");
            adapter = new HouseAdapter(this);
            titleBar.setTitleText(getString(R.string.house_detail_surrounding_list_title));
        } else if ("activity_same_price_house".equals(action)) {
            listTag = HttpTagDispatch.HttpTag.GET_SAME_PRICE_HOUSE;
            houseId = intent.getStringExtra("house_id");
            adapter = new HouseAdapter(this);
            titleBar.setTitleText(getString(R.string.house_detail_recommend_list_title));
        }
    }

    @Override
    protected void loadFirstPage() {
        // Dispatches on the tag chosen in handleIntentExtra, so it must run after that method has
        // set listTag.
        if (listTag.equals(HttpTagDispatch.HttpTag.GET_SURROUND_HOUSE)) {
            sendRequest(HouseRequestBuilder.buildSurroundHouseRequest(houseId), this);
        } else if (listTag.equals(HttpTagDispatch.HttpTag.GET_SAME_PRICE_HOUSE)) {
            sendRequest(HouseRequestBuilder.buildSamePriceHouseRequest(houseId), this);
        }
    }

    @Override
    protected void parseData(Object result) {
        PropertyHouseList propertyHouseList = (PropertyHouseList) result;
        // A null or empty result at any level leaves items unchanged.
        if (propertyHouseList == null || propertyHouseList.getData() == null
                || propertyHouseList.getData().getList() == null || propertyHouseList.getData().getList().size() <= 0) {
            return;
        }
        // Appends rather than replaces, so the entries are added to whatever items already holds.
        items.addAll(propertyHouseList.getData().getList());
    }
}
