/*
 * Serializable holder for a List of City objects, which it stores and returns by reference without
 * copying.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryCityList implements Serializable {

    private List<City> cities;

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
