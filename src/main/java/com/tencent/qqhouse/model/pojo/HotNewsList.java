/*
 * Extends BaseResponse with a NewsData list.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotNewsList extends BaseResponse implements Serializable {

    /**
     * Starts empty, so a fresh instance returns an empty list, not null, until setData replaces
     * it.
     */
    private List<NewsData> data = new ArrayList<NewsData>();

    public List<NewsData> getData() {
        return data;
    }

    public void setData(List<NewsData> data) {
        this.data = data;
    }
}
