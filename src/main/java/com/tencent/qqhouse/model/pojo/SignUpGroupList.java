/*
 * Response whose data is a List of SignUpGroup items, stored and returned by reference. It is null
 * until set.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class SignUpGroupList extends BaseResponse implements Serializable {

    private List<SignUpGroup> data;

    public List<SignUpGroup> getData() {
        return data;
    }

    public void setData(List<SignUpGroup> data) {
        this.data = data;
    }
}
