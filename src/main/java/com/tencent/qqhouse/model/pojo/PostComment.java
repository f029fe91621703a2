package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class PostComment extends BaseResponse implements Serializable {

    private PostCommentCallBack data;
    private String errCode;

    public PostCommentCallBack getData() {
        return data;
    }

    public void setData(PostCommentCallBack data) {
        this.data = data;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}
