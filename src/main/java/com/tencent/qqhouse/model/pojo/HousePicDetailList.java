/*
 * Serializable picture detail with an address, an array of HousePicture and three price strings,
 * price_pre, price_unit and price_value, all through plain accessors.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HousePicDetailList implements Serializable {

    private String address;
    /**
     * getImages returns this array itself and setImages stores the caller's array, so element
     * changes made on either side are seen by both.
     */
    private HousePicture[] images;
    private String price_pre;
    private String price_unit;
    private String price_value;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public HousePicture[] getImages() {
        return images;
    }

    public void setImages(HousePicture[] images) {
        this.images = images;
    }

    public String getPrice_pre() {
        return price_pre;
    }

    public void setPrice_pre(String price_pre) {
        this.price_pre = price_pre;
    }

    public String getPrice_unit() {
        return price_unit;
    }

    public void setPrice_unit(String price_unit) {
        this.price_unit = price_unit;
    }

    public String getPrice_value() {
        return price_value;
    }

    public void setPrice_value(String price_value) {
        this.price_value = price_value;
    }
}
