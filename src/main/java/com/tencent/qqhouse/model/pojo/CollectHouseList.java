/*
 * Response for the collected-house list: the common BaseResponse fields plus a CollectHouse array,
 * which is null when none was sent.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class CollectHouseList extends BaseResponse implements Serializable {

    private CollectHouse[] data;

    public CollectHouse[] getData() {
        return data;
    }

    public void setData(CollectHouse[] data) {
        this.data = data;
    }
}
