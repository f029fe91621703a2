/*
 * Adds a single HouseComment as data to the BaseResponse fields; the getter returns it as stored.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class HouseCommentPostPojo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 2032212667734474640L;

    private HouseComment data;

    public HouseComment getData() {
        return data;
    }

    public void setData(HouseComment data) {
        this.data = data;
    }

}
