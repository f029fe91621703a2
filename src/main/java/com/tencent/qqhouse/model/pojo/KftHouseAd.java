/*
 * Response body that extends BaseResponse with an array of HouseAdData entries and a version
 * string; both are plain fields that are set and read through accessors with no checks.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 广告数据集合
 */
public class KftHouseAd extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 4394615536548438551L;

    private HouseAdData[] data;

    private String version;

    public HouseAdData[] getData() {
        return data;
    }

    public String getVersion() {
        return version;
    }

    public void setData(HouseAdData[] data) {
        this.data = data;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
