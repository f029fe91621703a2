/*
 * Wraps one AppData payload in a response that also carries the BaseResponse fields; data stays
 * null until setData is called.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class AppList extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 7472623277311425889L;

    private AppData data;

    public AppData getData() {
        return data;
    }

    public void setData(AppData data) {
        this.data = data;
    }
}
