/*
 * Serializable page of NewsComment entries with an int total.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class NewsCommentData implements Serializable {

    /**
     * Getter only and no initializer, so it is null until filled.
     */
    private List<NewsComment> comments;
    private int total;

    public List<NewsComment> getComments() {
        return comments;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
