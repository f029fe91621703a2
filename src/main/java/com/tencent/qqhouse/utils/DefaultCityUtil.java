/*
 * Builds fallback City objects and resolves the current city id, using id "1" whenever no city is
 * known. The default city carries only that id, while the Beijing variant also fills in names,
 * alias and coordinates.
 */
package com.tencent.qqhouse.utils;

import com.tencent.qqhouse.model.pojo.City;

public class DefaultCityUtil {
    public static final City createDefaultCity() {
        City city = new City();
        city.setCityid("1");
        return city;
    }

    public static final City createBeijingCity() {
        City city = new City();
        city.setCityid("1");
        city.setCityalias("bj");
        city.setCityname("北京");
        city.setComparename("北京市");
        city.setCenter_x("39.91822056");
        city.setCenter_y("116.38727025");
        city.setLng("0.75001");
        city.setLat("0.75223");
        return city;
    }

    public static String getCityId() {
        City city = DataCache.getCurrentCity();
        // A null current city from DataCache yields "1", the same id that both built cities use.
        return city == null ? "1" : city.getCityid();
    }
}
