/*
 * Serializable price split into three strings, price_pre, price_unit and price_value, each with
 * plain accessors.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseInfoPrice implements Serializable {

    private String price_pre;
    private String price_unit;
    /**
     * Kept as a String, so no numeric parsing or range check happens here; callers must parse it
     * themselves.
     */
    private String price_value;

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
