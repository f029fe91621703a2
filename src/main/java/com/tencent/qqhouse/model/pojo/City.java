/*
 * One city as a serializable record: id, display name, alias and pinyin, two coordinate pairs, a
 * sort index, and templates for the second-hand and rental list pages. Most fields have getters
 * and setters. citypinyin, esflist, leaselist and esfalias have getters only, and comparename has
 * a setter only.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class City implements Serializable {

    // 与 assets/config 中序列化的数据一致
    private static final long serialVersionUID = 749908048379927809L;

    /**
     * center_x and center_y form a second coordinate pair beside lat and lng. Both pairs are
     * unparsed strings.
     */
    private String center_x;
    private String center_y;
    private String cityalias;
    private String cityid;
    private String cityname;
    private String citypinyin;
    /**
     * indexStr can be set from outside, unlike citypinyin, which only has a getter.
     */
    private String indexStr;
    /**
     * comparename can be written through setComparename but has no getter in this class.
     */
    private String comparename;
    private String lat;
    private String lng;
    // 二手房、租房列表页的地址模板（%s 为 esfalias），城市列表下发
    private String esflist;
    /**
     * leaselist, esflist and esfalias are never assigned inside this class. They hold whatever the
     * data source filled in.
     */
    private String leaselist;
    private String esfalias;

    public String getCenter_x() {
        return center_x;
    }

    public void setCenter_x(String center_x) {
        this.center_x = center_x;
    }

    public String getCenter_y() {
        return center_y;
    }

    public void setCenter_y(String center_y) {
        this.center_y = center_y;
    }

    public String getCityalias() {
        return cityalias;
    }

    public void setCityalias(String cityalias) {
        this.cityalias = cityalias;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCitypinyin() {
        return citypinyin;
    }

    public String getIndexStr() {
        return indexStr;
    }

    public void setIndexStr(String indexStr) {
        this.indexStr = indexStr;
    }

    public void setComparename(String comparename) {
        this.comparename = comparename;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getEsflist() {
        return esflist;
    }

    public String getLeaselist() {
        return leaselist;
    }

    public String getEsfalias() {
        return esfalias;
    }
}
