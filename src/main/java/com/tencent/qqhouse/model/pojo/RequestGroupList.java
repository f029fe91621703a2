/*
 * Wraps the array of group records from a response extending BaseResponse. Data starts as null and
 * getData returns the stored array itself, so callers must check for null.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 用户参团与邀团记录的response中的数据列表
 */
public class RequestGroupList extends BaseResponse implements Serializable {
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -4577356259414755228L;

    /**
     * 团数据
     */
    private RequestGroup[] data = null;

    /**
     * @return 数据列表
     */
    public RequestGroup[] getData() {
        return data;
    }

    /**
     * @param data 数据列表
     */
    public void setData(RequestGroup[] data) {
        this.data = data;
    }

}
