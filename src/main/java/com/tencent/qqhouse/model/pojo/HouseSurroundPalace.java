/*
 * Serializable place entry with a name and a distance, both strings.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseSurroundPalace implements Serializable {

    /**
     * Distance is a String, so units and format are not checked here.
     */
    private String distance;
    private String name;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
