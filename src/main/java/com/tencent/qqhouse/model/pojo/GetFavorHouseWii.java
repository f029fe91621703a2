/*
 * One offer entry for a house: type, description, price with its unit, a link, and an extra-info
 * object. All values except extraInfo are strings.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class GetFavorHouseWii implements Serializable {

    private String description;
    /**
     * The getter returns the same extraInfo reference, so edits through it change this entry.
     */
    private HouseWiiExtraInfo extraInfo;
    private String price;
    private String type;
    /**
     * unit has a getter but no setter, unlike the other fields.
     */
    private String unit;
    private String url;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public HouseWiiExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(HouseWiiExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
