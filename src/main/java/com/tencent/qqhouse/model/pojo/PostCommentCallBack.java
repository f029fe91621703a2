/*
 * Holds the three strings that PostComment carries as its data: commentid, content and parent. It
 * has plain getters and setters, and Java serialization lets it travel inside its Serializable
 * parent.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class PostCommentCallBack implements Serializable {

    private String commentid;
    private String content;
    private String parent;

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
