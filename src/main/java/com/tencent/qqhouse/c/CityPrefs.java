/*
 * Keeps three city strings, a city list, a query city list and the selected city, in the
 * "sp_config" file, which other classes here also write. Each setter opens the file and applies
 * asynchronously, and each getter returns "" when its key is absent.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

public class CityPrefs {

    // 重置存储的城市列表
    public static void resetCityData() {
        // Writes empty strings rather than removing the keys; since the getters default to "", a
        // reset list reads the same as one never stored. The selected city is not touched by this
        // reset.
        CityPrefs.setCityList("");
        CityPrefs.setQueryCityList("");
    }

    public static void setCityList(String value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("citylist_data", value);
        editor.apply();
    }

    public static String getCityList() {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        return sp.getString("citylist_data", "");

    }

    // 所有城市列表
    public static void setQueryCityList(String value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("query_citylist", value);
        editor.apply();
    }

    public static String getQueryCityList() {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        return sp.getString("query_citylist", "");
    }

    // 选择城市
    public static void setSelectCity(String value) {
        SharedPreferences sp = AppManager.getInstance().getContext()
                .getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("select_city", value);
        editor.apply();
    }

    public static String getSelectCity() {
        SharedPreferences sp = AppManager
                .getInstance().getContext()
                .getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        // The selected city keeps its value across resetCityData.
        return sp.getString("select_city", "");
    }

}
