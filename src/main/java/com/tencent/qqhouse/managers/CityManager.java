/*
 * Holds the user's current city in a lazily created singleton and keeps related side effects in
 * step when it changes. setCurrentCity moves the push tag from the old city to the new one,
 * requests a splash ad when the city id differs, and saves the city through DataCache. switchCity
 * looks up an id in the cached city list and, when it finds it, applies the city and broadcasts
 * the switch. init restores the saved city at startup.
 */
package com.tencent.qqhouse.managers;

import android.content.Context;

import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CityList;
import com.tencent.qqhouse.utils.DataCache;

import java.util.HashMap;
import java.util.Iterator;

public class CityManager {

    private City currentCity;

    private CityManager() {
    }

    public static CityManager getInstance() {
        return CityHolder.INSTANCE;
    }

    /**
     * The old city's tag is removed before the new one is added. Setting the same city again
     * removes the same tag and adds it back.
     */
    public void setCurrentCity(City city) {

        // 退旧推新
        if (currentCity != null) {
            PushManager2.getInstance().deleteTag(PushManager2.getInstance().cityTagName(currentCity.getCityid()));
        }
        PushManager2.getInstance().setTag(PushManager2.getInstance().cityTagName(city.getCityid()));

        // A splash request is sent for the first city set, or when the id changes. For example,
        // moving from city 1 to city 2 requests, but setting city 2 again does not.
        if (currentCity == null || (currentCity != null && !currentCity.getCityid().equals(city.getCityid()))) {
            // 请求开屏广告接口
            SplashAdManager.getInstance().requestSplashAd(city.getCityid());
        }

        currentCity = city;
        DataCache.saveCurrentCity(city);
    }

    public City getCurrentCity() {
        return currentCity;
    }

    public void init(Context context) {
        currentCity = DataCache.getCurrentCity();
    }

    /**
     * 切换城市
     *
     * @param cityId
     */
    public void switchCity(String cityId) {

        // The call does nothing, and sends no broadcast, when the id is null, equals the saved
        // city, or there is no cached city list.
        if (cityId == null) return;

        City city = DataCache.getCurrentCity();
        // Compares against the city saved in DataCache, not the in-memory currentCity.
        if (city != null && city.getCityid().equals(cityId)) return;

        CityList cityList = DataCache.getCityList();
        if (cityList == null) return;

        // Scans every group in the map. The first city whose id matches is applied and broadcast;
        // an id found in no group changes nothing.
        HashMap<String, City[]> citylist = cityList.getCities();
        Iterator iterator = citylist.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            City[] cities = citylist.get(key);
            for (City item : cities) {
                if (cityId.equals(item.getCityid())) {
                    setCurrentCity(item);
                    CitySwitchLocalBroadcastManager.getInstance().sendCitySwitch(item);
                    return;
                }
            }
        }
    }

    private static final class CityHolder {
        private static final CityManager INSTANCE = new CityManager();
    }
}
