/*
 * Response wrapping one HouseSignUpStatus in data. getData returns the field with no default, so
 * it is null until setData stores a value.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class HouseSignUpStatusResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -6386609836481044674L;

    private HouseSignUpStatus data;

    public HouseSignUpStatus getData() {
        return data;
    }

    public void setData(HouseSignUpStatus data) {
        this.data = data;
    }
}
