/*
 * Adds a single CollectStatus payload to the BaseResponse fields; getData returns null until one
 * is set.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

// 检查收藏状态
public class CollectStatusResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 619105637568624460L;

    private CollectStatus data;

    public CollectStatus getData() {
        return data;
    }

    public void setData(CollectStatus data) {
        this.data = data;
    }

}
