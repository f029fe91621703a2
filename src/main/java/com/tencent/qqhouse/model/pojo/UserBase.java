/*
 * Response that wraps a single UserData object under data, with a plain getter and setter on top
 * of BaseResponse.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class UserBase extends BaseResponse implements Serializable {

    private UserData data;

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }
}
