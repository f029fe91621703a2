/*
 * Adds one HouseCommentData payload to the BaseResponse fields; getData returns null until it is
 * set.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class HouseCommentPort extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -1669765930027820169L;

    private HouseCommentData data;

    public HouseCommentData getData() {
        return data;
    }

    public void setData(HouseCommentData data) {
        this.data = data;
    }
}
