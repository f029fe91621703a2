package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseWxArticleInfo implements Serializable {

    private String articlelist;
    private String articlelist_url;
    private String button;

    public String getArticlelist() {
        return articlelist;
    }

    public void setArticlelist(String articlelist) {
        this.articlelist = articlelist;
    }

    public String getArticlelist_url() {
        return articlelist_url;
    }

    public void setArticlelist_url(String articlelist_url) {
        this.articlelist_url = articlelist_url;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }
}
