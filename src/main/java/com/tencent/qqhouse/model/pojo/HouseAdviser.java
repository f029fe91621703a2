/*
 * Adds a requested count, a returned count and an array of HouseAdviserData to the BaseResponse
 * fields. Nothing here ties retnum to the array length, so callers that index data should use
 * data.length.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class HouseAdviser extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 8295057739277931514L;

    /**
     * 请求的数量
     */
    private int reqnum;

    /**
     * 实际取回来的数量
     */
    private int retnum;

    /**
     * Returned raw and may be null; getData does not create an empty array.
     */
    private HouseAdviserData[] data;

    public int getReqnum() {
        return reqnum;
    }

    public void setReqnum(int reqnum) {
        this.reqnum = reqnum;
    }

    public int getRetnum() {
        return retnum;
    }

    public void setRetnum(int retnum) {
        this.retnum = retnum;
    }

    public HouseAdviserData[] getData() {
        return data;
    }

    public void setData(HouseAdviserData[] data) {
        this.data = data;
    }

}
