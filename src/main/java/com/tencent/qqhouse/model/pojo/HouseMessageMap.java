/*
 * Wraps a single string-to-string map. The getter creates an empty HashMap when the field is null
 * and returns the live map, so entries put through it are stored in this object.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HouseMessageMap implements Serializable {

    private static final long serialVersionUID = 1348871610878558121L;

    private Map<String, String> houseMessageMap;

    public Map<String, String> getHouseMessageMap() {
        if (houseMessageMap == null) {
            houseMessageMap = new HashMap<String, String>();
        }
        return houseMessageMap;
    }

    public void setHouseMessageMap(Map<String, String> houseMessageMap) {
        this.houseMessageMap = houseMessageMap;
    }

    
}
