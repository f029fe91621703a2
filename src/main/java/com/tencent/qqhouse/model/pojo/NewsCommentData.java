package com.tencent.qqhouse.model.pojo;


import java.io.Serializable;

public class NewsCommentData implements Serializable {

    private String comments;
    private String total;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
