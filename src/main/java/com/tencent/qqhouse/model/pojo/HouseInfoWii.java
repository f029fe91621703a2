/*
 * Serializable item with apply_count, a HouseWiiExtraInfo, title, type and url, mostly through
 * plain accessors.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseInfoWii implements Serializable {

    /**
     * Held as a String with only a getter, so it is neither parsed nor changeable through this
     * class's methods.
     */
    private String apply_count;
    /**
     * Null until setExtraInfo is called.
     */
    private HouseWiiExtraInfo extraInfo;
    private String title;
    private String type;
    private String url;

    public String getApply_count() {
        return apply_count;
    }

    public HouseWiiExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(HouseWiiExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
