/*
 * Holds a property's map position and street view settings. Longitude and latitude are text,
 * heading and pitch are ints, and panoid is text.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class HouseInfoMap implements Serializable {
    private static final long serialVersionUID = -7114217490616388026L;

    /**
     * Coordinates are text, so converting them to numbers is left to callers, who must handle the
     * nullToEmpty result for an unset value before parsing.
     */
    private String lon;//楼盘经度
    private String lat;//楼盘纬度
    /**
     * Int fields default to 0, so an unset heading or pitch cannot be told apart from an explicit
     * 0.
     */
    private int heading;//楼盘街景的显示方向
    private int pitch;//楼盘街景俯视的角度
    private String panoid;

    public String getLon() {
        return StringUtils.nullToEmpty(lon);
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return StringUtils.nullToEmpty(lat);
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public String getPanoid() {
        return StringUtils.nullToEmpty(panoid);
    }

    public void setPanoid(String panoid) {
        this.panoid = panoid;
    }
}
