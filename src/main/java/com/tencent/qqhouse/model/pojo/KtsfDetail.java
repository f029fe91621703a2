/*
 * Wraps a picture detail list as the data field of a response extending BaseResponse. The getter
 * returns the stored field directly, so it stays null until setData is called or the field is
 * filled in.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 楼盘图片详情响应
 */
public class KtsfDetail extends BaseResponse implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -6955722867640276049L;

    /**
     * 图片详情列表
     */
    private HousePicDetailList data;

    /**
     * @return 图片详情列表
     */
    public HousePicDetailList getData() {
        return data;
    }

    /**
     * @param data 图片详情列表
     */
    public void setData(HousePicDetailList data) {
        this.data = data;
    }

}
