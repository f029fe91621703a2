/*
 * Holds a comment-data payload on top of BaseResponse. On the first null read, getData creates and
 * stores an empty NewsCommentData, so callers never see null from it.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 新闻评论响应
 */
public class NewsCommentPort extends BaseResponse implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -7298575678644914234L;

    /**
     * 评论数据内容
     */
    private NewsCommentData data;

    public NewsCommentData getData() {
        if (null == data) {
            data = new NewsCommentData();
        }

        return data;
    }

    public void setData(NewsCommentData data) {
        this.data = data;
    }

}
