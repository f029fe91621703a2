/*
 * Adds an array of HomePageData entries and a long timestamp value to the BaseResponse fields;
 * both are returned exactly as stored.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class HomePage extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1107968327736914406L;

    private HomePageData[] data;

    /**
     * A primitive long, so it reads 0 until setEhouse_timestamp is called.
     */
    private long ehouse_timestamp;

    public HomePageData[] getData() {
        return data;
    }

    public void setData(HomePageData[] data) {
        this.data = data;
    }

    public long getEhouse_timestamp() {
        return ehouse_timestamp;
    }

    public void setEhouse_timestamp(long ehouse_timestamp) {
        this.ehouse_timestamp = ehouse_timestamp;
    }

}
