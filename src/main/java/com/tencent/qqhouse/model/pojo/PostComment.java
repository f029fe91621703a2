/*
 * Response to posting a comment: an int errCode plus a PostCommentCallBack object, on top of
 * whatever BaseResponse holds.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class PostComment extends BaseResponse implements Serializable {

    private PostCommentCallBack data;
    /**
     * Stays 0 until it is set.
     */
    private int errCode;

    public PostCommentCallBack getData() {
        return data;
    }

    public void setData(PostCommentCallBack data) {
        this.data = data;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
}
