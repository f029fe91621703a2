/*
 * A facility around a place: name, type, description, distance and a latitude/longitude pair. All
 * of these are kept as strings with plain getters and setters.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class AroundService implements Serializable {

    private String distance;
    private String info;
    /**
     * lat and lng stay unparsed strings, so callers convert them before any map or distance work.
     */
    private String lat;
    private String lng;
    private String name;
    private String type;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
