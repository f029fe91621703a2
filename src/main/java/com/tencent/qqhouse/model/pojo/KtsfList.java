/*
 * Response wrapper that extends BaseResponse and carries a single KtsfData object through plain
 * accessors and Java serialization.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class KtsfList extends BaseResponse implements Serializable{

    private static final long serialVersionUID = -930977561452263949L;
    private KtsfData data;

    public KtsfData getData() {
        return data;
    }

    public void setData(KtsfData data) {
        this.data = data;
    }
}
