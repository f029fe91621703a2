/*
 * Carries the recently browsed house list as a SearchHouse array on a BaseResponse. The getter
 * returns the stored array, which stays null until setData is called or the field is filled in.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 最近浏览楼盘列表
 */
public class ScanHouseHistoryList extends BaseResponse implements Serializable {

    /**
     * 序列化版本ID
     */
    private static final long serialVersionUID = -5223679842029195651L;

    /**
     * 楼盘信息数组
     */
    private SearchHouse [] data;

    /**
     * 获取楼盘信息
     *
     * @return 楼盘信息
     */
    public SearchHouse[] getData() {
        return data;
    }

    /**
     * 设置楼盘信息
     *
     * @param data 楼盘信息
     */
    public void setData(SearchHouse[] data) {
        this.data = data;
    }


}
