/*
 * Keeps data and total as plain strings, not parsed values, so callers must convert them and check
 * for null before using them as numbers.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class RegionHouseList implements Serializable {

    private String data;
    private String total;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
