/*
 * Adds a version string and a map of keyed City arrays to the BaseResponse fields; both are stored
 * and returned without copying or null checks.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;

public class CityList extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1545384016739067323L;

    private String version;

    /**
     * Each key maps to a whole array of City entries, so one lookup yields a group of cities.
     */
    private HashMap<String, City[]> cities;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public HashMap<String, City[]> getCities() {
        return cities;
    }

    public void setCities(HashMap<String, City[]> cities) {
        this.cities = cities;
    }

}
