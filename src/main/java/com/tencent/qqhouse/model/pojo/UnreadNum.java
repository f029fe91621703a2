/*
 * Response whose data is a string-to-string map. Its values are text, so callers must parse any
 * count, and get returns null for a key that is missing.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.Map;

public class UnreadNum extends BaseResponse implements Serializable {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
