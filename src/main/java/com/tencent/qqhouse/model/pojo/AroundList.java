/*
 * Adds a map from string keys to Around entries to a BaseResponse; the map is stored and returned
 * as given.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;

public class AroundList extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 5902749493669049642L;

    /**
     * Stays null until setaHouses is called; getaHouses does not create an empty map.
     */
    private HashMap<String, Around> aHouses;

    public HashMap<String, Around> getaHouses() {
        return aHouses;
    }

    public void setaHouses(HashMap<String, Around> aHouses) {
        this.aHouses = aHouses;
    }

}
